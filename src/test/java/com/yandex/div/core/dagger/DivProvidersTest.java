/*
 * Passes the same flag to b_2.f and b_2.e and checks the result's type: j8.a_2 for true, j8.f_2
 * for false.
 */
package com.yandex.div.core.dagger;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DivProvidersTest {
    @Test
    public void imageLoaderFollowsTheFlag() {
        assertTrue(b_2.e(true, b_2.f(true, new j8.j_2.b_2()), null, null) instanceof j8.a_2);
        assertTrue(b_2.e(false, b_2.f(false, new j8.j_2.b_2()), null, null) instanceof j8.f_2);
    }
}
