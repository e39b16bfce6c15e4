// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package j8;

public class g_2 {
}
