/*
 * Shows one layer item, taken from shared singleton state, and lets the user favorite it and push
 * its bundled file to an external app. The item and its position come from Singleton.share, and
 * favorites are kept both there and in preferences as a comma-joined list of positions. The action
 * button's text acts as the state: download asks for storage permission and then shows a timed
 * downloading label. Install copies the bundled asset into internal storage and hands it over
 * through a FileProvider URI, or opens the store page when the target app is missing.
 */
package m000d.food.funny.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import m000d.food.funny.R
import m000d.food.funny.models.LayerModel
import m000d.food.funny.serv.PreferenceHelper.defaultPrefs
import m000d.food.funny.serv.PreferenceHelper.set
import m000d.food.funny.serv.Singleton
import m000d.food.funny.transparentStatusBar

class Hazelnut : AppCompatActivity() {
    private lateinit var model: LayerModel
    private lateinit var prefs: SharedPreferences
    /**
     * Position of the shown item, used as its favorites key; stays -1 until onCreate copies it
     * from the singleton.
     */
    private  var index = -1
    private var exportFileName: String = ""
    /**
     * Request code that onRequestPermissionsResult matches to recognize this screen's storage
     * request.
     */
    val PERMISSION_REQUEST = 12345
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_layer)
        transparentStatusBar(this)
        supportActionBar?.hide()

        // finish() only schedules closing, so the rest of onCreate still runs after this check.
        if (Singleton.share.currentPos == -1) {finish()}

        findViewById<ImageView>(R.id.ld_back).setOnClickListener {
            // Clearing the position on back makes a later launch with no new selection close at
            // once.
            Singleton.share.currentPos = -1
            finish()
        }

        findViewById<ImageView>(R.id.ld_f).setOnClickListener {
            prefs = defaultPrefs(this)

            // An empty stored string splits into a single "" element, which the check below drops.
            // For example, "" becomes [""] and then []; toggling position 3 saves "3", and
            // toggling it again saves "" once more.
            var array = prefs.getString("favorite", "")?.split(",")
            val arrayList: ArrayList<String> = ArrayList(array!!.toList())
            if (arrayList.size > 0){
                if (arrayList[0] == ""){ arrayList.removeAt(0) }
            }
            // Toggles membership of this position and switches the icon to match.
            if (arrayList.contains(index.toString())){
                arrayList.remove(index.toString())
                findViewById<ImageView>(R.id.ld_f).setImageResource(R.drawable.ic_unselected_layer)
            } else {
                arrayList.add(index.toString())
                findViewById<ImageView>(R.id.ld_f).setImageResource(R.drawable.ic_selected_layer)
            }

            // The singleton list is updated along with preferences, so other screens reading it
            // see the change without reloading.
            Singleton.share.fLayers = arrayList
            set(prefs, "favorite", arrayList.joinToString(","))
        }

        if (Singleton.share.currentLayer != null) {
            model = Singleton.share.currentLayer!!
            index = Singleton.share.currentPos
            fillData()
        }
    }

    private fun fillData() {
        // The preview image is read from the "liiinkk" assets folder, and use closes the stream
        // once the drawable is built.
        val image = assets.open("liiinkk/${model.o4wi1}").use { Drawable.createFromStream(it, null) }
        findViewById<AppCompatImageView>(R.id.ld_image).setImageDrawable(image)
        findViewById<AppCompatImageView>(R.id.ld_image).clipToOutline = true
        findViewById<TextView>(R.id.ld_title).text = model.o4wt3
        findViewById<TextView>(R.id.ld_text).text = model.o4wd4

        // The initial favorite icon comes from the in-memory list, not from preferences.
        if (Singleton.share.fLayers.contains(index.toString())){
            findViewById<ImageView>(R.id.ld_f).setImageResource(R.drawable.ic_selected_layer)
        } else {
            findViewById<ImageView>(R.id.ld_f).setImageResource(R.drawable.ic_unselected_layer)
        }

        findViewById<Button>(R.id.ld_button).setOnClickListener {
            var button = findViewById<Button>(R.id.ld_button)
            // The button's label decides the action; while it reads "downloading", clicks do
            // nothing.
            when (button.text) {
                resources.getString(R.string.download) -> {
                    checkPermission()
                }
                resources.getString(R.string.downloading) -> {}
                resources.getString(R.string.install) -> {
                    copyAssets()
                }
                else -> {}
            }
        }
    }

    /**
     * Only the label changes here: it shows downloading now, and two seconds later install on the
     * main thread, which enables the copy step.
     */
    fun setDownload() {
        var button = findViewById<Button>(R.id.ld_button)
        button.text = resources.getString(R.string.downloading)
        Handler(Looper.getMainLooper()).postDelayed({
            var button = findViewById<Button>(R.id.ld_button)
            button.text = resources.getString(R.string.install)
        }, 2000)
    }

    fun checkPermission() {
        // If the permission is missing, the flow continues in onRequestPermissionsResult; if it is
        // granted, it goes straight to the timed label.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST)
        } else {
            setDownload()
        }
    }

    private fun copyAssets() {
        // The asset "opponent/<name>" is copied into filesDir under the same name, and the handoff
        // later reads it from there.
        val filename = model.o4wf2
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = assets.open("opponent/$filename")
            val outFile = File(filesDir, filename)
            // A file already present from an earlier install is reused, not overwritten.
            if (!outFile.exists()) {
                output = FileOutputStream(outFile)
                copyFile(input, output)
            }
            // This is reached only if the asset opened. On IOException the name keeps its previous
            // value, which starts as "".
            exportFileName = outFile.name
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy asset file: $filename", e)
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                }
            }
            if (output != null) {
                try {
                    output.close()
                } catch (e: IOException) {
                }
            }
        }
        // Runs even when the copy failed, using whatever exportFileName holds.
        checkAppInstall()
    }

    fun checkAppInstall() {
        // Hands the file to the named package if it is installed; otherwise opens its store
        // listing.
        if (Singleton.share.isAppInstalledOrNot(this, "com.mojang.minecraftpe")) {
            val intent = Intent(Intent.ACTION_VIEW)

            val exportFile = File(filesDir, exportFileName)
            // The authority is the app's package name plus ".fileprovider" and has to match a
            // declared FileProvider, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                this,
                applicationContext.getPackageName() + ".fileprovider",
                exportFile
            )

            intent.setDataAndType(uri, "application/octet-stream")
            // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setPackage("com.mojang.minecraftpe")

            // On API 19 and lower, read access is also granted directly to each package that
            // resolves the intent, in addition to the intent flag.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                val resInfoList = packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }

            startActivity(intent)
        } else {
            try {
                // Tries the store's market: scheme first and falls back to the https page when no
                // app handles it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.mojang.minecraftpe")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.mojang.minecraftpe")))
            }
        }
    }

    private fun copyFile(ins: InputStream, out: OutputStream?) {
        // Copies in 1024-byte chunks until read returns -1; with a null output the data is read
        // and dropped.
        val buffer = ByteArray(1024)
        var read: Int
        while (true) {
            read = ins.read(buffer)
            if (read == -1) {
                break
            }
            out?.write(buffer, 0, read)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST) {
            // Only the first result is checked, which fits the single permission requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    var button = findViewById<Button>(R.id.ld_button)
                    button.text = resources.getString(R.string.downloading)
                    // setDownload sets the same label again and then schedules the switch to
                    // install.
                    setDownload()
                }
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
