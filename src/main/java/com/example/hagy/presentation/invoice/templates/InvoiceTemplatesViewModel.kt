/*
 * Holds the invoice template choices and the company details as state flows that a UI can collect.
 * Construction fills the template list with three built-in templates, preselects the first and
 * sets the company info to a default CompanyInfo. Callers then replace the selection or the
 * company info through setters. The plain getters return the current snapshot for code that does
 * not collect the flows.
 */
package com.example.hagy.presentation.invoice.templates

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InvoiceTemplatesViewModel : ViewModel() {
    
    /**
     * The mutable flows stay private so only this class writes them, and observers get read-only
     * views through asStateFlow.
     */
    private val _templates = MutableStateFlow<List<InvoiceTemplate>>(emptyList())
    val templates: StateFlow<List<InvoiceTemplate>> = _templates.asStateFlow()
    
    /**
     * This is null only until init runs loadTemplates, and afterwards holds the first template
     * unless selectTemplate replaces it.
     */
    private val _selectedTemplate = MutableStateFlow<InvoiceTemplate?>(null)
    val selectedTemplate: StateFlow<InvoiceTemplate?> = _selectedTemplate.asStateFlow()
    
    private val _companyInfo = MutableStateFlow(CompanyInfo())
    val companyInfo: StateFlow<CompanyInfo> = _companyInfo.asStateFlow()
    
    /**
     * Both loaders run synchronously, so every flow already has its starting value before any
     * collector subscribes.
     */
    init {
        loadTemplates()
        loadCompanyInfo()
    }
    
    private fun loadTemplates() {
        val defaultTemplates = listOf(
            InvoiceTemplate(
                id = "1",
                name = "كلاسيكي",
                description = "نموذج فواتير بسيط ونظيف",
                primaryColor = Color(0xFF1976D2),
                secondaryColor = Color(0xFFBBDEFB),
                features = listOf("بسيط", "نظيف", "مناسب للطباعة")
            ),
            InvoiceTemplate(
                id = "2",
                name = "حديث",
                description = "نموذج فواتير عصري مع شعار بارز",
                primaryColor = Color(0xFF388E3C),
                secondaryColor = Color(0xFFC8E6C9),
                features = listOf("ملون", "عصري", "شعار بارز")
            ),
            InvoiceTemplate(
                id = "3",
                name = "احترافي",
                description = "نموذج فواتير رسمي وتفصيلي",
                primaryColor = Color(0xFF263238),
                secondaryColor = Color(0xFF455A64),
                features = listOf("رأسية", "تذييل", "تفاصيل كاملة")
            )
        )
        
        _templates.value = defaultTemplates
        // first() would throw on an empty list; this literal always has three entries, so the
        // starting selection is the template with id "1".
        _selectedTemplate.value = defaultTemplates.first()
    }
    
    private fun loadCompanyInfo() {
        _companyInfo.value = CompanyInfo()
    }
    
    /**
     * The argument is not checked against the templates list, so any template instance can become
     * the selection.
     */
    fun selectTemplate(template: InvoiceTemplate) {
        _selectedTemplate.value = template
    }
    
    fun updateCompanyInfo(info: CompanyInfo) {
        _companyInfo.value = info
    }
    
    fun saveSettings() {
        viewModelScope.launch {
            // Nothing is persisted yet
        }
    }
    
    /**
     * This reads the flow's value directly and returns what a collector of selectedTemplate would
     * currently see.
     */
    fun getSelectedTemplate(): InvoiceTemplate? = _selectedTemplate.value
    
    fun getCompanyInfo(): CompanyInfo = _companyInfo.value
}
