/*
 * Drives the debt screens through MainActivity: adding a debt with a camera photo, quick add with
 * a WhatsApp reminder, the list with search, filter and delete, and the detail screen with a
 * payment and a WhatsApp receipt. Text fields are reached by index among the nodes that accept
 * text input. The order differs per screen and follows each form's layout. whatsAppLink idles the
 * main looper until the app starts an activity, then takes that intent and returns its URI. The
 * camera step is answered by writing the file the capture intent named and returning RESULT_OK.
 */
package com.example.hagy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.app
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Debt
import com.example.hagy.domain.model.DebtStatus
import com.example.hagy.domain.model.DebtType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The four debt jobs through MainActivity: add with a photo, quick add, the list, the detail. */
@RunWith(RobolectricTestRunner::class)
class DebtsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun debts() = runBlocking { app.debtRepository.getAllDebts().first() }

    /**
     * All nodes that accept text input, in tree order, so an index picks a field by its position
     * on the current screen.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())

    /** The link of the next activity the app started: https://wa.me/<digits>?text=... */
    private fun whatsAppLink(): Uri {
        // peek leaves the intent queued. The next line removes it, so later calls see only
        // activities started after this one.
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.data!!
    }

    @Test
    fun addDebtWithPhotoFromHostCamera() {
        // The permission is granted first so that taking a photo goes straight to the capture
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.login()
            rule.onNodeWithText("إضافة دين").performClick()
            rule.waitForText("نوع الدين")
            // On this form the fields are, in order, the title, the amount and the person.
            fields()[0].performTextInput("قرض")
            fields()[1].performTextInput("250")
            fields()[2].performTextInput("سالم")
            // Picks the debt type that the test later expects to be saved as OWED.
            rule.onNodeWithText("دين علي له").performClick()
            rule.onNodeWithText("Take Photo").performClick()
            rule.waitForIdle()
            lateinit var photo: File
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                // Drains started-for-result intents until the image capture appears. The sequence
                // ends at null, and first then throws if no capture was started.
                val capture = generateSequence { shadow.nextStartedActivityForResult }
                    .first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }.intent
                // The app passes the file URI it wants the camera to write, and its last segment
                // names the file.
                val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
                // Writes three bytes into filesDir/images under that name, as a camera app would,
                // so the attachment has real content.
                photo = File(File(activity.filesDir, "images"), output.lastPathSegment!!).apply { writeBytes(byteArrayOf(1, 2, 3)) }
                // Returning RESULT_OK with no data is enough, because the image is already at the
                // URI the app chose.
                shadow.receiveResult(capture, Activity.RESULT_OK, null)
            }
            rule.waitForText("✅ Image Attached")
            rule.onNodeWithContentDescription("Save").performClick()
            rule.waitForText("لك عند الناس")
            val debt = debts().single()
            // The saved proof path must be the absolute path of the file the capture wrote.
            assertEquals(photo.absolutePath, debt.proofImagePath)
            assertEquals(DebtType.OWED, debt.type)
            assertEquals(250.0, debt.amount, 0.0)
        }
    }

    @Test
    fun quickAddSendsWhatsAppReminderToFriend() {
        runBlocking { app.friendRepository.addFriend(FriendEntity(name = "خالد", phoneNumber = "091-1222333")) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("إضافة سريعة").performClick()
            rule.waitForText("دين لي عليه")
            // On the quick-add screen the person's name is the first field, the amount the second
            // and the title the third.
            fields()[1].performTextInput("50")
            fields()[2].performTextInput("إيجار")
            fields()[0].performTextInput("خالد")
            rule.onNodeWithText("حفظ").performClick()
            val link = whatsAppLink()
            // The friend's number 091-1222333 appears in the link with only its digits.
            assertEquals("wa.me/0911222333", link.host + link.path)
            assertTrue(link.getQueryParameter("text")!!.contains("إيجار"))
            assertEquals(DebtType.OWING, debts().single().type)
        }
    }

    @Test
    fun debtListSearchFilterAndDelete() {
        runBlocking {
            app.debtRepository.insertDebt(Debt(title = "إيجار", amount = 100.0, type = DebtType.OWING, personName = "خالد", date = 1000))
            app.debtRepository.insertDebt(Debt(title = "قرض", amount = 40.0, type = DebtType.OWED, personName = "سالم", date = 2000))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("الديون").performClick()
            rule.waitForText("بحث")
            // The search box is the only text field on the list screen, because onNode needs
            // exactly one match.
            val search = rule.onNode(hasSetTextAction())
            search.performTextInput("سالم")
            // Searching by person hides the other debt.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("إيجار").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("قرض").assertExists()
            search.performTextClearance()
            // After clearing the search, the type filter is applied, and it must hide the debt of
            // the other type.
            rule.onNodeWithText("دين لي عليه").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("قرض").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("إيجار").assertExists()
            rule.onNodeWithContentDescription("حذف إيجار").performClick()
            // The delete is checked in the database and not just on screen.
            rule.waitUntil(5_000) { debts().map { it.title } == listOf("قرض") }
        }
    }

    @Test
    fun paymentSettlesDebtAndReceiptGoesOnWhatsApp() {
        runBlocking {
            app.friendRepository.addFriend(FriendEntity(name = "خالد", phoneNumber = "0922000111"))
            app.debtRepository.insertDebt(Debt(title = "إيجار", amount = 100.0, type = DebtType.OWING, personName = "خالد"))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("الديون").performClick()
            rule.waitForText("بحث")
            rule.onNodeWithText("إيجار").performClick()
            rule.waitForText("إيجار")
            // The payment field appears only after the detail screen has loaded the debt.
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); fields().fetchSemanticsNodes().isNotEmpty() }
            // Paying the full 100 leaves a remaining amount of 0.0 and settles the debt.
            fields()[0].performTextInput("100")
            rule.onNodeWithText("إضافة دفعة").performScrollTo().performClick()
            rule.waitForText("المبلغ المتبقي: 0.0 د.ل")
            rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); debts().single().status == DebtStatus.PAID }
            // The paid status chip must show as selected once the stored status turns PAID.
            rule.onNodeWithText("مدفوع").performScrollTo().assertIsSelected()
            rule.onNodeWithText("إرسال عبر واتساب").performScrollTo().performClick()
            val link = whatsAppLink()
            // The link goes to the digits of the friend's saved phone.
            assertEquals("wa.me/0922000111", link.host + link.path)
            val text = link.getQueryParameter("text")!!
            // The receipt text is expected to carry the company name, the phone and the 100.0
            // paid.
            assertTrue(text, text.contains("محل الحدايد") && text.contains("0912345678") && text.contains("100.0"))
        }
    }
}
