/*
 * Checks the core rules directly, without screens or the server: fastjson mapping of the models,
 * the common database's login row and car table, and pinyin ordering of contacts. The @Config
 * swaps in a plain Application, so the app's own application class is not created for these tests.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.melsator.txapp.db.DBCars;
import com.melsator.txapp.db.DBLogin;
import com.melsator.txapp.manager.DBCommonHelper;
import com.melsator.txapp.model.c_contacts_sort;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.tb_Login;
import com.melsator.txapp.model.tb_cars;
import com.melsator.txapp.utils.CharacterParser;
import com.melsator.txapp.utils.ContactsPinyinComparator;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules of the core that every job rests on: JSON keys, the logged-in user, contact sorting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest extends AppTest {

	@Test
	public void jsonKeysFollowGettersAndNullsAreLeftOut() {
		// String values map to a String field and an int field. The unknown key is ignored rather
		// than failing the parse.
		sc_line_info line = fastjson_helper.deserialize(
				"{\"line_id\":\"7\",\"line_type\":\"3\",\"line_start_title\":\"A\",\"line_distance\":1200,\"unknown\":1}",
				sc_line_info.class);
		assertEquals("7", line.getLine_id());
		assertEquals(3, line.getLine_type());
		assertEquals(1200, line.getLine_distance());
		String json = fastjson_helper.serialize(line);
		assertTrue(json.contains("\"line_start_title\":\"A\""));
		// line_end_title was never set, so its null value is left out of the output.
		assertFalse(json.contains("line_end_title"));
		// The success rule: an absent errorcode reads as null.
		assertNull(fastjson_helper.deserialize("{\"errormsg\":\"ok\"}", sc_errorcode.class).getErrorcode());
	}

	@Test
	public void commonDatabaseKeepsTheLoggedInUserAndShipsCars() {
		Application app = RuntimeEnvironment.getApplication();
		DBCommonHelper helper = new DBCommonHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		DBLogin dbLogin = new DBLogin();
		// A new database has no logged-in row, so QueryStatus returns null.
		assertNull(dbLogin.QueryStatus(db));
		tb_Login login = new tb_Login();
		login.setStatus(1);
		login.setUser_id("42");
		dbLogin.Insert(db, login);
		// The user_id comes back through a new DBLogin and the readable handle, showing the row
		// was really written and not just held in memory.
		assertEquals("42", new DBLogin().QueryStatus(helper.getReadableDatabase()));
		dbLogin.UpdateByStatus(db);
		// After UpdateByStatus, the same query finds no logged-in user.
		assertNull(dbLogin.QueryStatus(db));
		// The car table is already filled with top-level rows (parentid 0) that the test never
		// inserted.
		assertTrue(new DBCars().Query(db, "select * from tb_cars where parentid = 0", new ArrayList<tb_cars>()) > 0);
		helper.close();
	}

	@Test
	public void contactsSortByPinyinLetterWithOthersLast() {
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
		List<c_contacts_sort> list = new ArrayList<c_contacts_sort>();
		for (String name : Arrays.asList("张三", "123", "李四", "王五")) {
			c_contacts_sort c = new c_contacts_sort();
			c.setSort_name(name);
			// The section letter is the first pinyin letter, upper-cased. A name whose pinyin
			// starts with anything else, such as 123, goes under #.
			String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			c.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			list.add(c);
		}
		Collections.sort(list, new ContactsPinyinComparator());
		// The comparator sorts letters in order and puts # after all of them, giving L, W, Z, #.
		assertEquals("L", list.get(0).getSortLetters());
		assertEquals("W", list.get(1).getSortLetters());
		assertEquals("Z", list.get(2).getSortLetters());
		assertEquals("#", list.get(3).getSortLetters());
	}
}
