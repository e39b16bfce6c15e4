// Stand-in for Yandex DivKit's type of this name (not served): a name only.
package e6;

public class q_2 {
}
