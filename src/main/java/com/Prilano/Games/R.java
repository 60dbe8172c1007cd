package com.Prilano.Games;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int wait_text=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_description=0x7f040003;
        public static final int app_msg=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int app_url=0x7f040005;
        public static final int app_url2=0x7f040006;
        public static final int app_version=0x7f040001;
        public static final int app_version_code=0x7f040002;
    }
}
