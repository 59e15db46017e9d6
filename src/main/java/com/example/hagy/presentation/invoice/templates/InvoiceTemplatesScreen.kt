/*
 * Draws the invoice templates screen from three StateFlows of InvoiceTemplatesViewModel, which are
 * collected at the top. It shows a keyed list of template cards, a custom template button and five
 * company fields. Tapping a card calls selectTemplate, and the card whose id equals the selected
 * template's id gets the thicker colored border and the check icon. Each field edit sends a whole
 * CompanyInfo back through updateCompanyInfo. The save action calls saveSettings before onBack,
 * while the back arrow leaves without saving.
 */
package com.example.hagy.presentation.invoice.templates

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The templates screen, built from the lambdas of InvoiceTemplatesScreenSingletons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceTemplatesScreen(
    viewModel: InvoiceTemplatesViewModel,
    onBack: () -> Unit
) {
    val templates by viewModel.templates.collectAsState()
    val selected by viewModel.selectedTemplate.collectAsState()
    val info by viewModel.companyInfo.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = InvoiceTemplatesScreenSingletons.templatesTitle,
                navigationIcon = { IconButton(onClick = onBack, content = InvoiceTemplatesScreenSingletons.backIcon) },
                actions = {
                    IconButton(
                        onClick = { viewModel.saveSettings(); onBack() },
                        content = InvoiceTemplatesScreenSingletons.saveIcon
                    )
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item(content = InvoiceTemplatesScreenSingletons.chooseTemplateHeader)
            // Keys are the template ids, so LazyColumn keeps each card's state with its template
            // when the list changes; two templates with the same id would make LazyColumn throw.
            items(templates, key = { it.id }) { template ->
                val isSelected = template.id == selected?.id
                // With no template selected, selected is null, no id matches and every card gets
                // the 1dp outlineVariant border.
                OutlinedCard(
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.selectTemplate(template) },
                    border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) template.primaryColor else MaterialTheme.colorScheme.outlineVariant)
                ) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text column all the width left after the check
                        // icon, so long descriptions wrap instead of pushing the icon off the row.
                        Column(Modifier.weight(1f)) {
                            Text(template.name, fontWeight = FontWeight.Bold)
                            Text(template.description, style = MaterialTheme.typography.bodySmall)
                            // Features are joined on one line by a middle dot, so a list of "A"
                            // and "B" reads "A · B"; an empty list gives an empty line.
                            Text(template.features.joinToString(" · "), style = MaterialTheme.typography.labelSmall)
                            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                                InvoiceTemplatesScreenSingletons.previewIcon()
                                // The two 16dp boxes are swatches of the template's primary and
                                // secondary colors, shown next to the preview icon.
                                Box(Modifier.size(16.dp).background(template.primaryColor))
                                Box(Modifier.size(16.dp).background(template.secondaryColor))
                            }
                        }
                        if (isSelected) {
                            // The check icon is drawn only on the selected card, carries its own
                            // spoken label and is tinted with that template's primary color.
                            Icon(Icons.Filled.CheckCircle, contentDescription = "القالب المحدد", tint = template.primaryColor)
                        }
                    }
                }
            }
            item(content = InvoiceTemplatesScreenSingletons.customTemplateButton)
            item { Text("بيانات الشركة", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Every edit copies the latest collected info and replaces one field, so the
                    // other four keep their values; the field shows what companyInfo emits, so
                    // typed text appears only once the view model publishes the copy.
                    CompanyField(info.name, InvoiceTemplatesScreenSingletons.companyNameLabel) { viewModel.updateCompanyInfo(info.copy(name = it)) }
                    CompanyField(info.phone, InvoiceTemplatesScreenSingletons.phoneLabel) { viewModel.updateCompanyInfo(info.copy(phone = it)) }
                    CompanyField(info.address, InvoiceTemplatesScreenSingletons.addressLabel) { viewModel.updateCompanyInfo(info.copy(address = it)) }
                    CompanyField(info.email, InvoiceTemplatesScreenSingletons.emailLabel) { viewModel.updateCompanyInfo(info.copy(email = it)) }
                    CompanyField(info.taxNumber, InvoiceTemplatesScreenSingletons.taxNumberLabel) { viewModel.updateCompanyInfo(info.copy(taxNumber = it)) }
                }
            }
        }
    }
}

/**
 * Gives a single-line, full-width outlined text field whose label slot takes one of the label
 * lambdas from InvoiceTemplatesScreenSingletons.
 */
@Composable
private fun CompanyField(value: String, label: @Composable () -> Unit, onValueChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onValueChange, label = label, modifier = Modifier.fillMaxWidth(), singleLine = true)
}
