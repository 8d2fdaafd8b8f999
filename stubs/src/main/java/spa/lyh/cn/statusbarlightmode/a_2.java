// Stand-in for the status-bar library's config (obfuscated name spa.lyh.cn.statusbarlightmode.a_2):
// the status bar colour and the light mode, made by the builder a_2.a:
// new a_2.a(context).a(a_2.a).b(colorResId).a().
package spa.lyh.cn.statusbarlightmode;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {
    /** Light mode "auto": dark status bar icons when the colour is light, light icons otherwise. */
    public static final int a = 1;

    final int lightMode;
    final int statusBarColor;

    private a_2(int lightMode, int statusBarColor) {
        this.lightMode = lightMode;
        this.statusBarColor = statusBarColor;
    }

    public static class a {
        private final Context context;
        private int lightMode;
        private int statusBarColorResId;

        public a(Context context) {
            this.context = context;
        }

        /** Light mode, e.g. a_2.a. */
        public a a(int lightMode) {
            this.lightMode = lightMode;
            return this;
        }

        /** Status bar colour resource id. */
        public a b(int colorResId) {
            this.statusBarColorResId = colorResId;
            return this;
        }

        public a_2 a() {
            return new a_2(lightMode, ContextCompat.getColor(context, statusBarColorResId));
        }
    }
}
