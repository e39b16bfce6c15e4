// Stand-in for Yandex DivKit's type of this name (not served): the image loader provider and its config.
package j8;

public class j_2 {
    public j_2(b_2 config) {
    }

    public static class b_2 {
    }
}
