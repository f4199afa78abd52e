/*
 * A lazily created singleton holds one pinyin4j output format set to lower case without tone
 * marks. getSelling walks the text one char at a time and appends either the first reading
 * pinyin4j gives for it or the char itself.
 */
package com.melsator.txapp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin for sorting and grouping contacts.
 */
public class CharacterParser {

	private static CharacterParser m_instance = null;

	private HanyuPinyinOutputFormat m_format;

	private CharacterParser()
	{
		m_format = new HanyuPinyinOutputFormat();
		m_format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		m_format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * synchronized so that two threads calling at first use cannot each build their own instance.
	 */
	public static synchronized CharacterParser getInstance()
	{
		if (m_instance == null) {
			m_instance = new CharacterParser();
		}
		return m_instance;
	}

	/**
	 * The pinyin of each Chinese character in lower case without tones, joined with no
	 * separator, for example "王先生" gives "wangxiansheng". Other characters are kept as they are;
	 * a character with several readings takes the first. null gives "".
	 */
	public String getSelling(String chs)
	{
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		// Works on UTF-16 chars, so a character outside the Basic Multilingual Plane is handled as
		// two separate chars.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				// pinyin4j gives null for chars with no Chinese reading, such as Latin letters or
				// digits, and these are then appended unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, m_format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				pinyin = null;
			}
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
