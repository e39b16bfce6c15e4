// Stand-in for Yandex DivKit's type of this name (not served): the image loader over a provider.
package j8;

public class a_2 implements i_2 {
    public a_2(j_2 provider, k8.b_2 cache, g_2 listener) {
    }
}
