package com.example.printer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The switch handler of an option's own switch; MenuOptionsItemContent passes only the value one. */
private val LocalOptionToggle = staticCompositionLocalOf<(MenuOptionItem) -> Unit> { {} }

/**
 * The menu: items grouped by category and options with their values, each with an on/off switch.
 * Catalog and options are loaded on entry and by the reload button.
 */
@Composable
internal fun MenuScreen(s: AppStates, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    val language = s.appLanguage.value
    // Options and values by expandKey(option) and value id; item ids go into s.menuUpdatingIds.
    val optionUpdatingIds = remember { mutableStateOf(emptySet<String>()) }
    val reload: () -> Unit = {
        LoadMenuCatalogAction(scope, s.selectedAppScreen, s.authSettings, s.menuItems, s.menuMessage, s.menuLoading, s.appLanguage, s.serverReachable, s.lastServerConnectionMillis)()
        scope.launch {
            withContext(Dispatchers.IO) { loadMenuOptionsResult(s.authSettings) }
                .onSuccess { s.menuOptions.value = it }
                .onFailure { s.menuMessage.value = s.appLanguage.value.text("Optionen nicht geladen", "Options not loaded", "Opzioni non caricate") + ": ${it.message}" }
        }
    }
    LaunchedEffect(Unit) { reload() }
    val groups = s.menuItems.value.groupBy { it.categoryId }
        .map { (id, items) -> MenuCategoryGroup("category:$id", items.first().category, items) }
    val options = s.menuOptions.value
    val onToggleItem = MenuItemToggleHandler(scope, s.authSettings, s.menuUpdatingIds, s.menuItems, snackbarHostState, s.serverReachable, s.appLanguage)
    val catalogContent = MenuCatalogItemContent(groups, s.menuUpdatingIds.value, onToggleItem, s.expandedCategoryKeys)
    val optionsContent = MenuOptionsItemContent(options, optionUpdatingIds.value, { option, value ->
        launchToggle(scope, optionUpdatingIds, value.id, snackbarHostState, s.serverReachable, s.appLanguage,
            { toggleMenuOptionValueResult(option, value, !value.isEnabled, s.authSettings) }) {
            s.menuOptions.value = s.menuOptions.value.map { o ->
                if (o.id != option.id) o else o.copy(values = o.values.map { if (it.id == value.id) it.copy(isEnabled = !value.isEnabled) else it })
            }
        }
    }, s.expandedOptionIds)
    val onToggleOption: (MenuOptionItem) -> Unit = { option ->
        launchToggle(scope, optionUpdatingIds, expandKey(option), snackbarHostState, s.serverReachable, s.appLanguage,
            { toggleMenuOptionResult(option, !option.isEnabled, s.authSettings) }) {
            s.menuOptions.value = s.menuOptions.value.map { if (it.id == option.id) it.copy(isEnabled = !option.isEnabled) else it }
        }
    }
    CompositionLocalProvider(LocalOptionToggle provides onToggleOption) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(language.text("Speisekarte", "Menu", "Menù"), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                    TextButton(onClick = reload, enabled = !s.menuLoading.value) { Text(language.text("Neu laden", "Reload", "Ricarica")) }
                }
                if (s.menuLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                s.menuMessage.value?.let { Text(it, Modifier.padding(horizontal = 16.dp)) }
                FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    groups.forEach { group ->
                        val expanded = group.key in s.expandedCategoryKeys.value
                        FilterChip(expanded, MenuCatalogCategoryToggle(expanded, group, s.expandedCategoryKeys), { Text(group.name) })
                    }
                }
            }
            items(groups.size, MenuCatalogItemKey({ it.key }, groups), MenuCatalogContentType(MenuCatalogNullContentType, groups)) {
                catalogContent.invoke(this, it)
            }
            item { Text(language.text("Optionen", "Options", "Opzioni"), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge) }
            items(options.size, MenuOptionsItemKey(::expandKey, options), MenuOptionsItemContentType(MenuOptionsNullContentType, options)) { optionsContent.invoke(this, it) }
        }
    }
}

/** A category header with its item count, tapped to expand; expanded, its items with their switches. */
@Composable
internal fun MenuCategorySection(
    group: MenuCategoryGroup,
    isExpanded: Boolean,
    updatingIds: Set<String>,
    onToggleExpanded: () -> Unit,
    onToggle: (MenuCatalogItem) -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Text("${group.name} (${group.items.size})", Modifier.fillMaxWidth().clickable(onClick = onToggleExpanded).padding(16.dp), style = MaterialTheme.typography.titleMedium)
        if (isExpanded) group.items.forEach { SwitchRow(it.name, it.price, it.isEnabled, it.id !in updatingIds, 32) { onToggle(it) } }
    }
}

/** An option with its own switch; the name is tapped to expand its values, each with a switch. */
@Composable
internal fun MenuOptionRow(
    option: MenuOptionItem,
    isExpanded: Boolean,
    valueUpdatingIds: Set<String>,
    onToggleExpanded: () -> Unit,
    onToggleValue: (MenuOptionValueItem) -> Unit,
) {
    val onToggle = LocalOptionToggle.current
    Column(Modifier.fillMaxWidth()) {
        SwitchRow(option.name, option.price, option.isEnabled, expandKey(option) !in valueUpdatingIds, 16, Modifier.clickable(onClick = onToggleExpanded)) { onToggle(option) }
        if (isExpanded) option.values.forEach { SwitchRow(it.name, it.price, it.isEnabled, it.id !in valueUpdatingIds, 32) { onToggleValue(it) } }
    }
}

/** The key of an option in the expanded set and in the list. */
internal fun expandKey(option: MenuOptionItem): String = "option:${option.id}"

/** A name and price with a switch labelled by the name. */
@Composable
private fun SwitchRow(name: String, price: String, checked: Boolean, enabled: Boolean, indent: Int, modifier: Modifier = Modifier, onToggle: () -> Unit) {
    Row(modifier.fillMaxWidth().padding(start = indent.dp, end = 16.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name)
            Text(price, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked, { onToggle() }, Modifier.semantics { contentDescription = name }, enabled = enabled)
    }
}

/** Loads the catalog into menuItems, showing the MENU screen, with menuLoading set meanwhile. */
internal fun loadMenuCatalog(
    scope: CoroutineScope,
    selectedAppScreen: MutableState<AppScreen>,
    authSettings: MutableState<TastyAuthSettings>,
    menuItems: MutableState<List<MenuCatalogItem>>,
    menuMessage: MutableState<String?>,
    menuLoading: MutableState<Boolean>,
    appLanguage: MutableState<AppLanguage>,
    serverReachable: MutableState<Boolean>,
    lastServerConnectionMillis: MutableState<Long?>,
) {
    selectedAppScreen.value = AppScreen.MENU
    menuLoading.value = true
    scope.launch {
        val result = withContext(Dispatchers.IO) { loadMenuCatalogResult(authSettings) }
        menuLoading.value = false
        serverReachable.value = result.isSuccess
        result.onSuccess {
            menuItems.value = it
            lastServerConnectionMillis.value = System.currentTimeMillis()
            menuMessage.value = appLanguage.value.text("Speisekarte geladen", "Menu loaded", "Menù caricato") + ": ${it.size}"
        }.onFailure {
            menuMessage.value = appLanguage.value.text("Speisekarte nicht geladen", "Menu not loaded", "Menù non caricato") + ": ${it.message}"
        }
    }
}

/** Switches an item on the server; menuItems changes only once the server agreed. */
internal fun toggleMenuItem(
    scope: CoroutineScope,
    authSettings: MutableState<TastyAuthSettings>,
    menuUpdatingIds: MutableState<Set<String>>,
    menuItems: MutableState<List<MenuCatalogItem>>,
    snackbarHostState: SnackbarHostState,
    serverReachable: MutableState<Boolean>,
    appLanguage: MutableState<AppLanguage>,
    item: MenuCatalogItem,
) = launchToggle(scope, menuUpdatingIds, item.id, snackbarHostState, serverReachable, appLanguage,
    { toggleMenuItemResult(item, !item.isEnabled, authSettings) }) {
    menuItems.value = menuItems.value.map { if (it.id == item.id) it.copy(isEnabled = !item.isEnabled) else it }
}

/** Runs request with id in updatingIds, then applies it on success or shows why not. */
private fun launchToggle(
    scope: CoroutineScope,
    updatingIds: MutableState<Set<String>>,
    id: String,
    snackbarHostState: SnackbarHostState,
    serverReachable: MutableState<Boolean>,
    appLanguage: MutableState<AppLanguage>,
    request: suspend () -> Result<Unit>,
    onSuccess: () -> Unit,
) {
    updatingIds.value += id
    scope.launch {
        val result = withContext(Dispatchers.IO) { request() }
        updatingIds.value -= id
        serverReachable.value = result.isSuccess
        result.onSuccess { onSuccess() }.onFailure {
            snackbarHostState.showSnackbar(appLanguage.value.text("Nicht geändert", "Not changed", "Non modificato") + ": ${it.message}")
        }
    }
}
