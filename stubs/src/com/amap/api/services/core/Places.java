// Part of the stand-in for the outside AMap SDK (no map service here): the small place list that
// both the POI search (PoiSearch) and the location stand-in (AMapLocation's city/district/address)
// read. Real places in a few Chinese cities, with approximate coordinates.
package com.amap.api.services.core;

/**
 * Fixed place list, searched by keyword and by nearness.
 */
public final class Places {

    /** One place: id, name, province, city, district, street address and position. */
    public static final class Place {
        public final String id;
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String id, String name, String province, String city, String district, String address,
              double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final Place[] ALL = {
        new Place("QD0001", "五四广场", "山东省", "青岛市", "市南区", "东海西路35号", 36.0620, 120.3845),
        new Place("QD0002", "栈桥", "山东省", "青岛市", "市南区", "太平路12号", 36.0598, 120.3197),
        new Place("QD0003", "青岛火车站", "山东省", "青岛市", "市南区", "泰安路2号", 36.0640, 120.3127),
        new Place("QD0004", "八大关景区", "山东省", "青岛市", "市南区", "山海关路", 36.0530, 120.3550),
        new Place("QD0005", "青岛奥帆中心", "山东省", "青岛市", "市南区", "燕儿岛路1号", 36.0580, 120.3990),
        new Place("QD0006", "青岛万象城", "山东省", "青岛市", "市南区", "山东路6号", 36.0660, 120.3860),
        new Place("QD0007", "中国海洋大学鱼山校区", "山东省", "青岛市", "市南区", "鱼山路5号", 36.0640, 120.3380),
        new Place("QD0008", "青岛啤酒博物馆", "山东省", "青岛市", "市北区", "登州路56号", 36.0788, 120.3477),
        new Place("QD0009", "台东步行街", "山东省", "青岛市", "市北区", "台东三路", 36.0860, 120.3560),
        new Place("QD0010", "青岛大学", "山东省", "青岛市", "崂山区", "宁夏路308号", 36.0720, 120.4240),
        new Place("QD0011", "崂山风景区", "山东省", "青岛市", "崂山区", "崂山路", 36.1950, 120.6140),
        new Place("QD0012", "青岛北站", "山东省", "青岛市", "李沧区", "静乐路1号", 36.1703, 120.3742),
        new Place("QD0013", "李村商圈", "山东省", "青岛市", "李沧区", "京口路", 36.1580, 120.4270),
        new Place("QD0014", "青岛流亭国际机场", "山东省", "青岛市", "城阳区", "民航路99号", 36.2662, 120.3817),
        new Place("QD0015", "金沙滩", "山东省", "青岛市", "黄岛区", "金沙滩路", 35.9720, 120.2520),
        new Place("JN0001", "济南站", "山东省", "济南市", "槐荫区", "车站街19号", 36.6710, 116.9900),
        new Place("JN0002", "趵突泉", "山东省", "济南市", "历下区", "趵突泉南路1号", 36.6620, 117.0160),
        new Place("JN0003", "泉城广场", "山东省", "济南市", "历下区", "泺源大街", 36.6610, 117.0220),
        new Place("BJ0001", "天安门广场", "北京市", "北京市", "东城区", "东长安街", 39.9035, 116.3975),
        new Place("BJ0002", "北京站", "北京市", "北京市", "东城区", "毛家湾胡同甲13号", 39.9029, 116.4270),
        new Place("BJ0003", "北京西站", "北京市", "北京市", "丰台区", "莲花池东路118号", 39.8948, 116.3214),
        new Place("BJ0004", "北京首都国际机场", "北京市", "北京市", "顺义区", "首都机场路", 40.0799, 116.6031),
        new Place("BJ0005", "中关村", "北京市", "北京市", "海淀区", "中关村大街", 39.9840, 116.3160),
        new Place("BJ0006", "国贸", "北京市", "北京市", "朝阳区", "建国门外大街1号", 39.9087, 116.4600),
        new Place("SH0001", "人民广场", "上海市", "上海市", "黄浦区", "人民大道", 31.2317, 121.4752),
        new Place("SH0002", "外滩", "上海市", "上海市", "黄浦区", "中山东一路", 31.2400, 121.4900),
        new Place("SH0003", "陆家嘴", "上海市", "上海市", "浦东新区", "陆家嘴环路", 31.2380, 121.5030),
        new Place("SH0004", "上海浦东国际机场", "上海市", "上海市", "浦东新区", "启航路900号", 31.1434, 121.8052),
        new Place("SH0005", "上海虹桥站", "上海市", "上海市", "闵行区", "申贵路1500号", 31.1945, 121.3203),
        new Place("SH0006", "徐家汇", "上海市", "上海市", "徐汇区", "漕溪北路", 31.1950, 121.4370),
    };

    private Places() {
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The place nearest to the position. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : ALL) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }
}
