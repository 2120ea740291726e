/*
 * Drives the whiteboard's image picking end to end under Robolectric. A fake MediaStore provider
 * lists two PNGs written to the cache dir, the board's menu launches MultiImageSelectorActivity, a
 * grid cell is tapped, and the selector's result is handed back to the board activity. setUp must
 * run first: it grants the storage permission, writes the pictures, registers the provider and
 * builds the activity, whose first WhiteBoardFragment the tests inspect. The tests check whether
 * the picked picture lands in a stroke record or in the page background, and that a denied
 * permission only shows a toast.
 */
package com.mm.whiteboard

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.fragment.WhiteBoardFragment
import com.mm.whiteboard.selector.MultiImageSelectorActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerTest {
    /** MediaStore's rows, newest first: a blue and an older red picture in the cache dir. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the selection and sort arguments and returns one row per file, with values in
         * the projection's column order. The DATA column gets the file path and every other column
         * gets 2 - i, so blue.png gets 2 and red.png gets 1. A null projection fails at p!!.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(p).apply {
                listOf("blue.png", "red.png").forEachIndexed { i, n ->
                    addRow(p!!.map { if (it == MediaStore.Images.Media.DATA) File(context!!.cacheDir, n).path else 2 - i })
                }
            }
        /**
         * The write and type operations do nothing: they return no type, no inserted Uri and zero
         * changed rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: WhiteBoardActivity
    private lateinit var f: WhiteBoardFragment

    @Before
    fun setUp() {
        // Granted before the activity is built; noStoragePermissionOnlyToasts denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        for ((n, c) in listOf("blue.png" to Color.BLUE, "red.png" to Color.RED))
            File(app.cacheDir, n).outputStream().use {
                // Each file is a solid 40x20 PNG, so pixel (0, 0) alone shows which file reached
                // the board.
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        // Registered under the "media" authority that MediaStore URIs use, so the selector's
        // queries reach Media.
        Robolectric.setupContentProvider(Media::class.java, "media")
        activity = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
        // Indexing with [0] fails the setup if the activity attached no WhiteBoardFragment.
        f = activity.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>()[0]
    }

    private fun menu(item: Int) {
        f.moreButton.performClick()
        // The more button opens the panel first; the !! fails the test if the panel has no view
        // with that id.
        f.menuPanel.findViewById<View>(item)!!.performClick()
    }

    /** Opens [item] from the board's menu, taps grid cell [cell] (0 is the camera) and hands the picker's result back. */
    private fun pick(item: Int, cell: Int) {
        menu(item)
        val req = shadowOf(activity).nextStartedActivityForResult
        // The board must ask the selector for count mode 0; the default of 1 makes a missing extra
        // fail the check.
        assertEquals(0, req.intent.getIntExtra("select_count_mode", 1))
        val picker = Robolectric.buildActivity(MultiImageSelectorActivity::class.java, req.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.grid)!!
        // The grid is measured and laid out by hand at 800x1200 so that view holders exist for
        // findViewHolderForAdapterPosition.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 800, 1200)
        // Three cells: the camera cell plus the provider's two rows. So cell 1 is blue.png and
        // cell 2 is red.png.
        assertEquals(3, grid.adapter!!.itemCount)
        grid.findViewHolderForAdapterPosition(cell)!!.itemView.performClick()
        // One tap must finish the selector; there is no separate confirm step.
        assertTrue(picker.isFinishing)
        // Returns the selector's result code and intent to the board under the original request,
        // the way the system would.
        shadowOf(activity).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun insertPicture() {
        // Cell 2 is red.png, so the single stroke record's bitmap must be red.
        pick(R.id.open_pic, 2)
        assertEquals(Color.RED, f.sketchDataList[0].records.single().bitmap.getPixel(0, 0))
        // The pick also changes the sketch view's edit mode and moves the highlight, shown as a
        // button's background, from the pen button to the image button.
        assertEquals(2, f.sketchView.editMode)
        assertNotNull(f.imageButton.background)
        assertNull(f.penButton.background)
    }

    @Test
    fun background() {
        // Cell 1 is blue.png; here it becomes the first page's background instead of a record.
        pick(R.id.open_background, 1)
        assertEquals(Color.BLUE, f.sketchDataList[0].background.getPixel(0, 0))
    }

    @Test
    fun noStoragePermissionOnlyToasts() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        menu(R.id.open_pic)
        assertEquals(app.getString(R.string.permission_tips), ShadowToast.getTextOfLatestToast())
        // With the permission denied, no selector activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
