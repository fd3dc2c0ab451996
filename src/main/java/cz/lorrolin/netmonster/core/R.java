package cz.lorrolin.netmonster.core;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f11007c;

        private string() {
        }
    }
}
