// Stand-in for Yandex DivKit's type of this name (not served): the image loader.
package j8;

public interface i_2 {
}
