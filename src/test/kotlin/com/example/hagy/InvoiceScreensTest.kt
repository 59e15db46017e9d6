package com.example.hagy

import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.hagy.TestSupport.login
import com.example.hagy.TestSupport.waitForText
import com.example.hagy.data.local.FriendEntity
import com.example.hagy.domain.model.Invoice
import com.example.hagy.domain.model.InvoiceItem
import com.example.hagy.domain.model.Product
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The invoice screens, used through MainActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
class InvoiceScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun ComposeTestRule.field(label: String) = onNode(hasSetTextAction() and hasText(label))

    @Test
    fun salesInvoiceWithPartPaymentThenDetailPaymentAndWhatsApp() {
        runBlocking {
            TestSupport.app.friendRepository.addFriend(FriendEntity(name = "علي", phoneNumber = "0911111111"))
            TestSupport.app.productRepository.addProduct(Product(name = "مسمار", sellingPrice = 2.0, stockQuantity = 20.0))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("فاتورة جديدة").performClick()
            rule.waitForText("إضافة صنف")
            rule.field("اسم العميل").performTextInput("ع")
            rule.waitForText("علي")
            rule.onNodeWithText("علي").performClick()
            rule.onNode(hasSetTextAction() and hasText("0911111111")).assertExists()
            // Picking the product fills its selling price; the second item is typed in full.
            rule.field("الصنف").performTextInput("مس")
            rule.waitForText("مسمار (20.0)")
            rule.onNodeWithText("مسمار (20.0)").performClick()
            rule.onNode(hasSetTextAction() and hasText("2.0")).assertExists()
            rule.field("الكمية").performTextReplacement("10")
            rule.onNodeWithText("إضافة صنف").performClick()
            rule.waitForText("مسمار")
            rule.field("الصنف").performTextInput("برغي")
            rule.field("السعر").performTextInput("5")
            rule.field("الكمية").performTextReplacement("4")
            rule.onNodeWithText("إضافة صنف").performClick()
            rule.waitForText("برغي")
            rule.waitForText("الإجمالي: 40.0 د.ل")
            rule.field("مدفوع").performScrollTo().performTextInput("15")
            rule.onNodeWithText("حفظ").performScrollTo().performClick()

            rule.waitForText("40.0 د.ل")
            rule.onNodeWithText("علي").performClick()
            rule.waitForText("المتبقي: 25.0 د.ل")
            rule.onNodeWithText("مدفوع: 15.0 د.ل").assertExists()
            rule.field("المبلغ").performTextInput("5")
            rule.onNodeWithText("إضافة دفعة").performClick()
            rule.waitForText("المتبقي: 20.0 د.ل")

            rule.onNodeWithContentDescription("إرسال عبر واتساب").performClick()
            val shadowApp = shadowOf(TestSupport.app)
            rule.waitUntil(5_000) { shadowApp.peekNextStartedActivity() != null }
            val uri: Uri = shadowApp.nextStartedActivity.data!!
            assertEquals("https://wa.me/0911111111", "${uri.scheme}://${uri.host}${uri.path}")
            val text = uri.getQueryParameter("text")!!
            assertTrue(text, "المتبقي: 20.0" in text && "محل الحدايد - 0912345678" in text)
        }
    }

    @Test
    fun searchAndDeleteFromList() {
        runBlocking {
            TestSupport.app.invoiceRepository.insertInvoice(Invoice(customerName = "خالد", items = listOf(InvoiceItem("مسمار", 2.0, 3))))
            TestSupport.app.invoiceRepository.insertInvoice(Invoice(customerName = "علي", items = listOf(InvoiceItem("برغي", 5.0, 1))))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("الفواتير").performClick()
            rule.waitForText("الفواتير المحفوظة")
            rule.waitForText("خالد")
            rule.field("بحث").performTextInput("خا")
            rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("حذف علي").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithContentDescription("حذف خالد").performClick()
            rule.waitForText("لا توجد فواتير")
            val left = runBlocking { TestSupport.app.invoiceRepository.getAllInvoices().first() }
            assertEquals(listOf("علي"), left.map { it.customerName })
        }
    }

    @Test
    fun chooseTemplate() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.login()
            rule.onNodeWithText("قوالب الفواتير").performScrollTo().performClick()
            rule.waitForText("اختر قالب الفاتورة")
            rule.onNode(hasText("كلاسيكي") and hasContentDescription("القالب المحدد")).assertExists()
            rule.onNodeWithText("حديث").performClick()
            rule.onNode(hasText("حديث") and hasContentDescription("القالب المحدد")).assertExists()
            assertEquals(1, rule.onAllNodesWithContentDescription("القالب المحدد").fetchSemanticsNodes().size)
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("اسم الشركة"))
            rule.field("اسم الشركة").performTextInput("محل الحدايد")
            rule.onNodeWithText("محل الحدايد").assertExists()
            rule.onNodeWithContentDescription("حفظ").performClick()
            rule.waitForText("لك عند الناس")
        }
    }
}
