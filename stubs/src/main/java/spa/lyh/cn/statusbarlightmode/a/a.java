// Stand-in for the status-bar library's colour helper (obfuscated name spa.lyh.cn.statusbarlightmode.a.a):
// a(int[] {r, g, b}) tells whether the colour is light (perceived brightness above half).
package spa.lyh.cn.statusbarlightmode.a;

public class a {

    public static boolean a(int[] rgb) {
        return 0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2] > 127.5;
    }
}
