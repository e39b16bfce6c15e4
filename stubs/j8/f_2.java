// Stand-in for Yandex DivKit's type of this name (not served): the no-op image loader.
package j8;

public class f_2 implements i_2 {
}
