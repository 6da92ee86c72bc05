package pl.dordaro.mojrejestrpolowow

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import pl.dordaro.mojrejestrpolowow.data.FishingLogDatabase
import pl.dordaro.mojrejestrpolowow.data.FishingLogRepository

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Robolectric keeps static fields from test to test. The database singleton (whose file stays in
 * the first test's folder) and the view model factory (which holds the first test's application)
 * would carry rows and folders over, so after each test both are dropped and the file deleted.
 */
class FreshAppRule : ExternalResource() {
    override fun after() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        closeDatabase()?.let(SQLiteDatabase::deleteDatabase)
    }
}

/** Closes the database singleton and drops it, so the next use opens the file again; gives its file. */
fun closeDatabase(): File? {
    val field = FishingLogDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    val database = field.get(null) as FishingLogDatabase? ?: return null
    val file = File(database.openHelper.readableDatabase.path!!)
    database.close()
    field.set(null, null)
    return file
}

fun repository() = FishingLogRepository(RuntimeEnvironment.getApplication())

fun <T> seed(block: suspend FishingLogRepository.() -> T): T = runBlocking { repository().block() }

/** A file outside the app's photo folder, as a picked image would be. */
fun pickedFile(name: String, bytes: ByteArray = byteArrayOf(1, 2, 3)): Uri =
    Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(bytes) })

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.tab(label: String) = onNode(hasText(label) and isSelectable())

/** Answers the activity that the last click started for a result (a picker) with uri. */
fun AppRule.answerPicker(uri: Uri): Intent {
    val shadow = shadowOf(activity)
    val started = shadow.nextStartedActivityForResult
    runOnUiThread { shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    return started.intent
}
