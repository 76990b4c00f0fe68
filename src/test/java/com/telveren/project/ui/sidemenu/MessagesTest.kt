/*
 * Tests the side-menu notifications list and the live support chat, both seeded directly in the
 * backend before home opens. The chat test sends a text message and then an image chosen through
 * ImagePicker.pickedFile, checking both the backend record and the on-screen list. The picked file
 * is cleared after each test.
 */
package com.telveren.project.ui.sidemenu

import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import com.github.dhaval2404.imagepicker.ImagePicker
import com.skarp.project.R
import com.telveren.backend.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Notifications, live chat with support (text and image). */
@RunWith(RobolectricTestRunner::class)
class MessagesTest : MenuSteps() {

    @After
    fun noPick() {
        // pickedFile is static on ImagePicker, so it is reset for the tests that follow.
        ImagePicker.pickedFile = null
    }

    @Test
    fun notifications() {
        // The lambda runs before home opens, so the seeded notification is in the first load.
        openMenu {
            signUp()
            backend.state.notify(userId, "Skip delivered", "6 Yard Builders Skip at 12 Harbour Row: delivered")
        }
        val notifications = menu<NotificationFragment>("NOTIFICATIONS")
        val list = { list(notifications, R.id.recyclerViewNotifications) }
        await { rows(list()).flatten().contains("Skip delivered") }
        // The seeded entry appears alongside the welcome notification that follows sign-up.
        assertTrue(rows(list()).flatten().containsAll(listOf("6 Yard Builders Skip at 12 Harbour Row: delivered", "Welcome", "Your account is ready, Ann.")))
    }

    @Test
    fun chatWithSupport() {
        openMenu {
            signUp()
            // Seeded as a support message sent a minute ago, before the user's replies.
            backend.state.chat.add(Message("m1", userId, 155, "Support", userId, "Hello Ann, how can we help?", "", System.currentTimeMillis() - 60_000))
        }
        val chat = menu<LiveChatFragment>("LIVE CHAT")
        val list = { list(chat, R.id.recyclerViewChat) }
        await { "Hello Ann, how can we help?" in rows(list()).flatten() }

        chat.requireView().findViewById<EditText>(R.id.editTexMessage).setText("Where is my skip?")
        chat.requireView().findViewById<View>(R.id.imageViewSend).tap()
        await { "Where is my skip?" in rows(list()).flatten() }
        assertEquals("Where is my skip?", backend.state.chat.last().text)
        // The input field is cleared once the message has been sent.
        assertEquals("", chat.requireView().findViewById<EditText>(R.id.editTexMessage).text.toString())

        // Writes an 8×8 PNG to a temp file as the image to attach.
        val photo = File.createTempFile("skip", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Set before the add-image tap, so the attach action receives this file.
        ImagePicker.pickedFile = photo
        chat.requireView().findViewById<View>(R.id.imageViewAddImage).tap()
        idle()
        // Three messages in all: the seeded greeting, the text reply and the image.
        await { backend.state.chat.size == 3 }
        val sent = backend.state.chat.last()
        assertTrue(sent.imgUrl.startsWith(backend.state.baseUrl + "files/"))
        // Only one file is uploaded, and it is recorded as image/jpeg although the source file is
        // a PNG.
        assertEquals("image/jpeg", backend.state.files.values.single().type)
        await { list().adapter!!.itemCount == 4 }
    }
}
