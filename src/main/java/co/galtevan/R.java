package co.galtevan;

public final class R {
    private R() {}
    
    public static final class color {
        private color() {}
        
        public static int colorAccent = 0x7f040029;
        
        public static int colorPrimary = 0x7f04002a;
        
        public static int colorPrimaryDark = 0x7f04002b;
    }
    
    public static final class dimen {
        private dimen() {}
        
        public static int activity_horizontal_margin = 0x7f05004e;
        
        public static int activity_vertical_margin = 0x7f05004f;
        
        public static int fab_margin = 0x7f050059;
    }
    
    public static final class id {
        private id() {}
        
        public static int action_settings = 0x7f070037;
        
        public static int browser = 0x7f070046;
    }
    
    public static final class layout {
        private layout() {}
        
        public static int activity_main = 0x7f0a001c;
    }
    
    public static final class menu {
        private menu() {}
        
        public static int menu_main = 0x7f0b0000;
    }
    
    public static final class mipmap {
        private mipmap() {}
        
        public static int galtevan_launcher = 0x7f0c0000;
    }
    
    public static final class string {
        private string() {}
        
        public static int action_settings = 0x7f0e001b;
        
        public static int app_name = 0x7f0e001c;
    }
    
    public static final class style {
        private style() {}
        
        public static int AppTheme = 0x7f0f0005;
        
        public static int AppTheme_AppBarOverlay = 0x7f0f0006;
        
        public static int AppTheme_NoActionBar = 0x7f0f0007;
        
        public static int AppTheme_PopupOverlay = 0x7f0f0008;
    }
}
