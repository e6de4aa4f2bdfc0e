/*
 * Covers two image paths under Robolectric. The first is the photo viewer, fed addresses from a
 * small local HTTP server. The second is the avatar sheet of the user info screen: it asks for
 * camera and storage permission, starts the camera and uploads the photo. The server draws each
 * image at the width its name gives and a fixed height of 30, so once Glide has loaded them, the
 * shape of each page's drawable tells which image it holds. The avatar test logs in against the
 * test backend first, so the upload carries a token the backend issued.
 */
package com.solrotra.hjtsupervise.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.base.ViewPagerPhotoActivity
import com.solrotra.hjtsupervise.my.setting.MyInfoActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoAndImagesTest {

    @Test
    fun photoViewerShowsTheImagesFromThePositionWithAPageCount() {
        // the page's images are on a web server: here one that draws an image as wide as its name says
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val png = ByteArrayOutputStream()
            // "/40.png" becomes 40: the slash and ".png" are stripped before toInt, so any other
            // path throws inside the handler.
            val width = exchange.requestURI.path.removePrefix("/").removeSuffix(".png").toInt()
            ImageIO.write(BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", png)
            // The length sent is the exact PNG size, so the body is written in one piece with a
            // fixed length.
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        server.start()
        try {
            val images = arrayListOf(40, 50, 60).mapTo(ArrayList()) { "http://127.0.0.1:${server.address.port}/$it.png" }
            // position is zero-based: 1 opens the second of three images, hence "2 / 3".
            val viewer = Robolectric.buildActivity(ViewPagerPhotoActivity::class.java,
                Intent().putStringArrayListExtra("imgList", images).putExtra("position", 1)).setup().get()
            val title = viewer.findViewById<TextView>(R.id.textCenterTitle)
            val pager = viewer.findViewById<ViewPager>(R.id.pager)
            assertEquals("2 / 3", title.text.toString())
            assertEquals(1, pager.currentItem)
            // Glide scales each image to the page's height: their shapes tell them apart
            TestSupport.waitFor {
                (0 until pager.childCount).map { (pager.getChildAt(it) as ImageView).drawable }
                    .map { Math.round(it.intrinsicWidth * 30.0 / it.intrinsicHeight).toInt() }.toSet() == setOf(40, 50, 60)
            }

            // Setting currentItem updates the title through the page change at once, with no
            // waiting.
            pager.currentItem = 2
            assertEquals("3 / 3", title.text.toString())
            // a page past the list is left empty rather than loading a missing image
            val extra = pager.adapter!!.instantiateItem(pager, 3) as ImageView
            assertTrue(pager.indexOfChild(extra) >= 0)
            // started with no images, the viewer just closes
            assertTrue(Robolectric.buildActivity(ViewPagerPhotoActivity::class.java, Intent()).setup().get().isFinishing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun avatarSheetAsksForTheCameraAndUploadsTheCompressedPhoto() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        // The password goes out as the uppercase hex MD5 of the plain text, the form postLogin is
        // given here.
        val body = hashMapOf("loginName" to "zhangsan", "password" to StringUtil.md5ToHex("Zs123456").toUpperCase())
        // blockingFirst waits for the login reply on this thread, so the token is saved before the
        // screen starts.
        LoginUtil.saveToken(token = NetWorkUtil.create().postLogin(body).blockingFirst().data!!)
        val page = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        // Each call taps the avatar row and returns the newest popup's content; asserting that it
        // shows catches a tap that opened nothing.
        fun sheet(): View {
            page.findViewById<View>(R.id.layoutUserIcon).performClick()
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(popup.isShowing)
            return popup.contentView
        }
        sheet().findViewById<View>(R.id.item_popupwindows_cancel).performClick()
        // Cancel dismisses the sheet without starting anything.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)

        sheet().findViewById<View>(R.id.item_popupwindows_camera).performClick()
        val ask = shadowOf(page).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        page.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertEquals("获取相机权限失败，请再设置中给予权限", ShadowToast.getTextOfLatestToast())
        // Robolectric records the permission request as an activity started for result. Popping it
        // and finding nothing behind it shows that the denial started no camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(page).peekNextStartedActivityForResult())

        // allowed this time, on a phone with its storage in place
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ask.requestedPermissions)
        // Storage is reported as mounted, so the photo has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        sheet().findViewById<View>(R.id.item_popupwindows_camera).performClick()
        // With both permissions already granted, the camera starts straight away with no new
        // request.
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // the camera app writes the photo where it was told to
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI's path maps onto external storage once its "/external/" prefix is
        // dropped; the test writes the photo there, as a camera app would.
        val photo = File(Environment.getExternalStorageDirectory(), output.path!!.removePrefix("/external/"))
        // A plain 2000 by 1500 JPEG serves as the camera's photo; the screen then uploads it.
        ImageIO.write(BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The upload finishes off the main thread, so the success toast is polled for.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "修改用户头像成功" }
    }
}
