// Stand-in for the status-bar library's manager (obfuscated name spa.lyh.cn.statusbarlightmode.b_2),
// a singleton (b_2.a()): a(a_2) sets the default config, b(a_2) a config for the next a(Activity)
// only, b() forgets both; a(Activity) colours the activity's status bar via the Window APIs and
// sets its light mode; c() tells how light mode was set: MODE_ANDROID_M, or MODE_NONE (4) where the
// system cannot show dark status bar icons.
package spa.lyh.cn.statusbarlightmode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class b_2 {
    public static final int MODE_ANDROID_M = 3;
    public static final int MODE_NONE = 4;

    private static final b_2 instance = new b_2();

    private a_2 defaultConfig;
    private a_2 nextConfig;
    private int mode;

    public static b_2 a() {
        return instance;
    }

    public void a(a_2 config) {
        defaultConfig = config;
    }

    public void b(a_2 config) {
        nextConfig = config;
    }

    public void b() {
        defaultConfig = null;
        nextConfig = null;
        mode = 0;
    }

    public int c() {
        return mode;
    }

    public void a(Activity activity) {
        a_2 config = nextConfig != null ? nextConfig : defaultConfig;
        nextConfig = null;
        mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MODE_ANDROID_M : MODE_NONE;
        if (config == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(config.statusBarColor);
        if (config.lightMode == a_2.a && mode == MODE_ANDROID_M) {
            int c = config.statusBarColor;
            boolean light = spa.lyh.cn.statusbarlightmode.a.a.a(new int[]{Color.red(c), Color.green(c), Color.blue(c)});
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
