package cn.dradaria.wear.pluginapk;

public final class R {
    public static final class attr {
        public static final int hourIcon = 0x7f010001;
        public static final int minuteIcon = 0x7f010000;
    }
    public static final class color {
        public static final int day_color = 0x7f040004;
        public static final int diot_color = 0x7f040003;
        public static final int hour_color = 0x7f040000;
        public static final int minute_color = 0x7f040001;
        public static final int month_color = 0x7f040002;
    }
    public static final class drawable {
        public static final int dial_plate_bg = 0x7f020000;
    }
    public static final class id {
        public static final int day = 0x7f050005;
        public static final int day_info = 0x7f050006;
        public static final int diot = 0x7f050001;
        public static final int hour = 0x7f050000;
        public static final int minute = 0x7f050002;
        public static final int month = 0x7f050003;
        public static final int month_info = 0x7f050004;
    }
    public static final class layout {
        public static final int dial_plate = 0x7f030000;
    }
    public static final class string {
        public static final int DATE_FONT = 0x7f060001;
        public static final int SPORT_FONT = 0x7f060000;
    }
}
