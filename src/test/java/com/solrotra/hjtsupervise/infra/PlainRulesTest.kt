/*
 * Runs on the plain JVM with no Robolectric runner, and each test stands alone. The first test
 * follows NetPage across two handle calls and an init reset. The second checks that RetrofitClient
 * throws when create comes first. The third checks StringUtil's password, phone and MD5 helpers
 * against fixed inputs.
 */
package com.solrotra.hjtsupervise.infra

import com.android.framework.network.RetrofitClient
import com.solrotra.hjtsupervise.network.ApiManage
import com.solrotra.hjtsupervise.network.NetPage
import com.solrotra.hjtsupervise.util.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules that need no Android: paging, the client's start-up order, the account string rules. */
class PlainRulesTest {

    @Test
    fun netPageReplacesOnFirstPageAppendsLaterAndMovesOnWhenFull() {
        // With a page size of 2, a returned list of 2 items fills the page, so hasNext stays true
        // and current() reads 2. The next list has only 1 item, which is short, so hasNext turns
        // false and the kept rows grow to 1, 2, 3.
        val page = NetPage<Int>(2)
        page.init()
        assertEquals(listOf(1, 2), page.handle(listOf(1, 2)))
        assertTrue(page.hasNext())
        assertEquals(2, page.current())
        assertEquals(listOf(1, 2, 3), page.handle(listOf(3)))
        assertFalse(page.hasNext())
        // Calling init again drops the kept rows, so the next handle returns only the new list.
        page.init()
        assertEquals(listOf(9), page.handle(listOf(9)))
    }

    /**
     * The test passes only if create throws IllegalArgumentException, and nothing in this class
     * builds the client first.
     */
    @Test(expected = IllegalArgumentException::class)
    fun retrofitClientRefusesCreateBeforeBuild() {
        RetrofitClient.create(ApiManage::class.java)
    }

    @Test
    fun passwordPhoneAndMd5Rules() {
        // Each password here is 8 characters long: mixed letters and digits pass, while all digits
        // or all letters fail.
        assertTrue(StringUtil.checkPWD("abc12345"))
        assertFalse(StringUtil.checkPWD("12345678"))
        assertFalse(StringUtil.checkPWD("abcdefgh"))
        // An 11-digit number starting with 13 passes; one starting with 12 fails, and so does a
        // 10-digit number.
        assertTrue(StringUtil.isPhone("13800000001"))
        assertFalse(StringUtil.isPhone("12800000001"))
        assertFalse(StringUtil.isPhone("1380000000"))
        // toUpperCase makes the check hold whichever letter case md5ToHex returns; the expected
        // text is the MD5 hex of "123456".
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", StringUtil.md5ToHex("123456").toUpperCase())
    }
}
