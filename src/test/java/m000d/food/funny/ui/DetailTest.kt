/*
 * Checks the item detail activity Hazelnut under Robolectric. It shows the chosen item, toggles
 * that item's favourite in step with the preference and Singleton.share, and asks for storage
 * permission before downloading. Once the file is saved, Install hands it to the game or opens the
 * game's store page. Before each test, Host is created to load the catalogue, and Singleton.share
 * points at the third item, Donut, with item 0 marked as a favourite in memory only.
 */
package m000d.food.funny.ui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import java.io.File
import java.time.Duration
import m000d.food.funny.Host
import m000d.food.funny.R
import m000d.food.funny.serv.PreferenceHelper
import m000d.food.funny.serv.Singleton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * The game's package name. Tests register it or leave it out to choose which path Install
     * takes.
     */
    private val game = "com.mojang.minecraftpe"

    @Before
    fun chooseDonut() {
        Robolectric.buildActivity(Host::class.java).create()
        // Item 0 is a favourite only in memory; nothing is written to the preference.
        Singleton.share.fLayers = arrayListOf("0")
        // Position 2 is Donut, the third catalogue item, as the assertions expect.
        Singleton.share.currentPos = 2
        Singleton.share.currentLayer = Singleton.share.fm!!.o4w_list[2]
    }

    private fun openDetail() = Robolectric.buildActivity(Hazelnut::class.java).setup().get()

    private fun button(detail: Hazelnut) = detail.findViewById<Button>(R.id.ld_button)

    private fun markRes(detail: Hazelnut) = shadowOf(detail.findViewById<ImageView>(R.id.ld_f).drawable).createdFromResId

    private fun downloadAndInstall(detail: Hazelnut): Intent {
        // Granting the permission first lets the click start the download without a request.
        shadowOf(detail.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        button(detail).performClick()
        assertEquals("Downloading", button(detail).text.toString())
        // Two seconds of looper time let the download finish, after which the button reads
        // Install.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Install", button(detail).text.toString())
        button(detail).performClick()
        // The download is saved as donut.mcpack in the app's files folder and must not be empty.
        assertTrue(File(detail.filesDir, "donut.mcpack").length() > 0)
        // This is the intent the Install click started, which each caller checks for its own path.
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun detailShowsItemTogglesFavouriteAndInstallsIntoTheGame() {
        val installed = PackageInfo().apply { packageName = game }
        // Registering the game's package makes Install open the file in the game rather than its
        // store page.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(installed)
        val detail = openDetail()
        assertEquals("Donut", detail.findViewById<TextView>(R.id.ld_title).text.toString())
        assertEquals("A donut that bounces around.", detail.findViewById<TextView>(R.id.ld_text).text.toString())
        assertNotNull(detail.findViewById<ImageView>(R.id.ld_image).drawable)
        assertEquals(R.drawable.ic_unselected_layer, markRes(detail))

        detail.findViewById<ImageView>(R.id.ld_f).performClick()
        assertEquals(R.drawable.ic_selected_layer, markRes(detail))
        // fLayers held "0" from setup but now holds only "2", matching the preference, which had
        // been empty.
        assertEquals(listOf("2"), Singleton.share.fLayers)
        assertEquals("2", PreferenceHelper.defaultPrefs(detail).getString("favorite", null))
        detail.findViewById<ImageView>(R.id.ld_f).performClick()
        assertEquals(R.drawable.ic_unselected_layer, markRes(detail))
        // Unmarking leaves an empty string stored, not a missing key.
        assertEquals("", PreferenceHelper.defaultPrefs(detail).getString("favorite", null))

        val open = downloadAndInstall(detail)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(game, open.`package`)
        // The file is shared as a content URI through the app's file provider, and the flag lets
        // the game read it.
        assertEquals("content://m000d.food.funny.fileprovider/files/donut.mcpack", open.dataString)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        detail.findViewById<ImageView>(R.id.ld_back).performClick()
        assertTrue(detail.isFinishing)
        // Back finishes the detail and clears the recorded position to -1.
        assertEquals(-1, Singleton.share.currentPos)
    }

    @Test
    fun withoutTheGameInstallOpensItsStorePage() {
        val detail = openDetail()
        // With the game not installed, Install opens its market: store page.
        assertEquals("market://details?id=$game", downloadAndInstall(detail).dataString)

        // With no app for market: links, the https page opens instead.
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$game"))
        shadowOf(detail.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // With activity checks on, starting an intent that nothing resolves throws. The market
        // link therefore fails, and only the https page resolves.
        shadowOf(detail.application).checkActivities(true)
        button(detail).performClick()
        assertEquals(page.dataString, shadowOf(detail).nextStartedActivity.dataString)
    }

    @Test
    fun downloadAsksForStorageAndARefusalToasts() {
        val detail = openDetail()
        button(detail).performClick()
        // Without the permission, the click only requests it and starts no download.
        val request = shadowOf(detail).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions)
        // Robolectric delivers no answer to the request, so the refusal is passed in by hand.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(detail.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        // After a refusal the button goes back to Download.
        assertEquals("Download", button(detail).text.toString())
    }
}
