package com.adobe.fas.network

import android.app.AlertDialog
import android.accounts.AccountManager
import android.app.Activity
import com.adobe.fas.auth.FasAccountManager
import com.adobe.fas.extensions.FasServer
import org.junit.After
import org.junit.Assert.assertFalse
import standin.FasApiRoutes
import com.adobe.creativesdk.foundation.adobeinternal.auth.AdobeUXAuthManagerRestricted
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.adobe.fas.PersonalData.FASPersonalDataUtils
import com.adobe.fas.Util.FASSignatureUtils
import com.adobe.fas.extensions.getSignature
import com.adobe.signature.FreeHandActivity
import com.adobe.signature.FreeHandActivityTest
import java.time.Duration
import java.util.Date
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService
import com.adobe.fas.DataStorage.FASDocMetaData
import com.adobe.fas.DataStorage.FASDocStore
import com.adobe.fas.DataStorage.FASElement
import com.adobe.fas.DataStorage.FASElementContent
import com.adobe.fas.Document.FASDocumentViewer
import com.adobe.fas.Document.FasUploadCallback
import com.adobe.fas.Document.FasUploadPdfAsyncTask
import com.adobe.fas.Home.FASHome
import com.adobe.fas.NewProcess
import com.adobe.fas.R
import com.adobe.fas.model.AssetId
import com.adobe.fas.model.CreateFormResponse
import com.adobe.fas.model.Elements
import com.adobe.fas.model.FieldValue
import com.adobe.fas.model.FormDto
import com.adobe.fas.model.FormRequest
import com.adobe.fas.model.PageSize
import com.adobe.fas.model.Pages
import com.adobe.fas.model.Position
import com.adobe.fas.model.Style
import com.adobe.fas.model.ValuesDto
import com.adobe.fas.network.repository.RepoManager
import com.adobe.libs.services.utils.SVConstants
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog
import retrofit2.Response
import standin.ImsRoutes
import standin.StandInServer

/** The cloud-document jobs as a signed-in user does them, from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CloudDocumentsJobsTest {
    private lateinit var app: Context
    /**
     * A fresh random address per test, so ImsRoutes.addUser never meets a user left by an earlier
     * test; signInAndStoreOnline signs in again with this same address and password.
     */
    private lateinit var email: String

    @Before
    fun signIn() {
        // The server has to run before the user is registered with ImsRoutes and before the
        // sign-in that authenticates against it, so every test begins already signed in.
        StandInServer.start()
        NewProcess.reset()
        app = RuntimeEnvironment.getApplication()
        email = "${UUID.randomUUID()}@example.com"
        ImsRoutes.addUser(email, "secret", "Ann Lee")
        AdobeAuthIdentityManagementService.getSharedInstance().signIn(null, email, "secret")
    }

    @After
    fun serverWorksAgain() {
        // A test that sets a failure status would otherwise make every request in later tests
        // fail.
        FasApiRoutes.failWith = 0
        FASSignatureUtils.dismissSignatureMenu() // a static popup: it would outlive this test's window
    }

    /**
     * Runs up to 500 rounds. Each round moves the main looper's clock by 10 ms, which runs the
     * posted tasks that fall due, then checks the condition. If it does not hold, the round sleeps
     * 10 ms of real time so network threads can progress. That caps the wait near 5 s of real
     * time, or 10 s counting the sleeps and idles together.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        // Reached only on timeout; it does not fail, so the caller's own assertion after the wait
        // is what reports the missing state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Another device of the same user uploads a one-page PDF and makes a form of it. */
    private fun addOnServer(name: String): String = runBlocking {
        // PDFBox builds a one-page PDF in memory; use closes the document once its bytes have been
        // saved out.
        val pdf = PDDocument().use { doc ->
            doc.addPage(PDPage())
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
        // The JSON part carries the name the home screen later lists; lookups use it without the
        // .pdf extension.
        val metadata = """{"name":"$name"}""".toRequestBody("application/json".toMediaType())
        val file = MultipartBody.Part.createFormData("file", name, pdf.toRequestBody("application/pdf".toMediaType()))
        // The upload answers with scId, and the form is created on that asset; the !! makes a
        // failed upload or create throw here, at setup, rather than later in the test.
        val assetId = RepoManager.fileRepo.upload(metadata, file).body()!!.scId
        RepoManager.formRepo.createForm(AssetId(assetId)).body()!!.formId
    }

    /**
     * Checks the list both ways: a form added on the server appears with a thumbnail, and a form
     * deleted there disappears from the local store.
     */
    @Test
    fun homeListsTheCloudFormsWithThumbnailsAndFollowsTheServer() {
        val lease = addOnServer("Lease.pdf")
        val home = Robolectric.buildActivity(FASHome::class.java).setup()
        val store = FASDocStore.getInstance(app)
        // The metadata can appear before its thumbnail, so the wait covers both.
        await { store.getMetaDataByTitleAndOnlineTag("Lease", true)?.let { store.thumbnailExists(it.uuid) } == true }
        val listed = store.getMetaDataByTitleAndOnlineTag("Lease", true)
        assertTrue(listed != null && store.thumbnailExists(listed.uuid))

        runBlocking { RepoManager.formRepo.deleteDocument(lease) }
        addOnServer("Permit.pdf")
        // Pausing and resuming home stands for the user leaving and coming back, and the test
        // relies on that to run the sync again.
        home.pause().resume()
        await { store.getMetaDataByTitleAndOnlineTag("Permit", true) != null }
        assertTrue(store.getMetaDataByTitleAndOnlineTag("Permit", true) != null)
        // The deleted form must be gone, not just left beside the new one.
        assertNull(store.getMetaDataByTitleAndOnlineTag("Lease", true))
    }

    /**
     * Collects, depth first and in child order, the text of every TextView under v; EditText
     * fields count, so form values are included, and any other leaf adds nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Posts values for a single text field and then commits them, asserting that both calls
     * succeed.
     */
    private fun putFormWithName(asset: String, name: String) {
        // The field's id "name" is also the key in the values map, which is what ties the posted
        // text to this field.
        val field = Elements(height = 20.0, width = 200.0, isComb = false, isFixedSize = false, position = Position(100.0, 80.0, null),
            type = Elements.Type.textfield, id = "name", style = Style(fontSize = "12pt", letterSpacing = "0.0px"))
        val form = FormRequest(ValuesDto(null, mapOf("name" to FieldValue(text = name)), 2),
            FormDto(assetID = asset, pages = listOf(Pages(listOf(field), PageSize(792, 612))), version = 2))
        runBlocking {
            assertTrue(RepoManager.formRepo.postFormData(asset, form).isSuccessful)
            assertTrue(RepoManager.formRepo.commitFormChanges(asset).isSuccessful)
        }
    }

    /** Home syncs the list; the cloud form titled [title] opens in the viewer once its fields show [text]. */
    private fun openFromHome(title: String, text: String): ActivityController<FASDocumentViewer> {
        // Starting home is what syncs the list from the server into the store.
        Robolectric.buildActivity(FASHome::class.java).setup()
        val store = FASDocStore.getInstance(app)
        await { store.getMetaDataByTitleAndOnlineTag(title, true) != null }
        val meta = store.getMetaDataByTitleAndOnlineTag(title, true)!!
        // The viewer is told which document to open only through the document_uuid extra.
        val viewer = Robolectric.buildActivity(FASDocumentViewer::class.java,
            Intent(app, FASDocumentViewer::class.java).putExtra("document_uuid", meta.uuid)).setup()
        val root = viewer.get().window.decorView
        await { text in texts(root) }
        // A non-empty local file shows that the PDF itself was downloaded, not just the form data.
        assertTrue(store.getDoc(meta.uuid).length() > 0)
        // The collected texts are the failure message, so a failed run shows what the viewer
        // rendered instead.
        assertTrue(texts(root).toString(), text in texts(root))
        return viewer
    }

    /**
     * Returns the first TextView, depth first, whose text equals text exactly; null when none
     * does.
     */
    private fun find(v: View, text: String): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun openingACloudFormDownloadsItsPdfAndDataAndShowsItsFields() {
        val lease = addOnServer("Lease.pdf")
        putFormWithName(lease, "Ann Lee")
        openFromHome("Lease", "Ann Lee")
    }

    /** Long-presses the first document of the grid and taps upload in the action mode. */
    private fun uploadFirst(home: FASHome) {
        // The grid has no child views until it is measured and laid out, so getChildAt(0) below
        // depends on this fixed 1080 by 1920 pass.
        val grid = home.findViewById<GridView>(R.id.gridView)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // The long-click listener is called directly, as a long press would call it, which starts
        // the grid's action mode.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(0), 0, 0)
        // The action mode is read from FASHome's private field by reflection, because that field
        // is where this code reaches it.
        val mode = FASHome::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }
        (mode.get(home) as ActionMode).menu.performIdentifierAction(R.id.action_upload_dc, 0)
    }

    /**
     * Uploads the first document in the store's sorted list and checks that the server holds
     * exactly the bytes of the local file.
     */
    @Test
    fun uploadFromTheActionModeMakesTheLocalDocumentAnOnlineForm() {
        val home = Robolectric.buildActivity(FASHome::class.java).setup().get()
        val store = FASDocStore.getInstance(app)
        val sample = store.getSortedMetaData()[0]
        uploadFirst(home)
        // isSyncOnline turning true marks the end of the upload; the asset id is read only after
        // it.
        await { store.getMetadata(sample.uuid)?.isSyncOnline == true }
        val assetId = store.getMetadata(sample.uuid).assetId
        assertTrue(store.getMetadata(sample.uuid).isSyncOnline)
        // The server is asked for a download address for the asset, and the file is fetched from
        // that address.
        val url = runBlocking { RepoManager.formRepo.getDocumentDownloadUrl(assetId).body()!!.uri }
        val held = runBlocking { RepoManager.fileRepo.downloadFile(url).bytes() }
        assertTrue(held.contentEquals(store.getDoc(sample.uuid).readBytes()))
    }

    /**
     * Uploads a file outside the home screen, then expects home's sync to list it and to map its
     * asset id.
     */
    @Test
    fun homeSyncSearchesTheCloudStorageAndMatchesItsAssetsToTheForms() {
        // The PDF bundled in the app's assets is copied to the cache dir under a new name, so the
        // listed title tells this upload apart.
        val pdf = File(app.cacheDir, "Permit.pdf")
        app.assets.open("Sample Form.pdf").use { input -> pdf.outputStream().use { input.copyTo(it) } }
        var formId: String? = null
        // Only onSuccess records anything, so a failed upload leaves formId null and the wait
        // below runs out.
        FasUploadPdfAsyncTask(app as Application, pdf, object : FasUploadCallback {
            override fun onSuccess(fasResponse: Response<CreateFormResponse>) { formId = fasResponse.body()?.formId }
            override fun onFailure(result: SVConstants.CLOUD_TASK_RESULT?) {}
            override fun onCancel() {}
        }).taskExecute()
        await { formId != null }

        Robolectric.buildActivity(FASHome::class.java).setup()
        val store = FASDocStore.getInstance(app)
        // Both the listing and the asset-id mapping must be in place before the assertions; either
        // can arrive later than the other.
        await { store.getMetaDataByTitleAndOnlineTag("Permit", true) != null && DcRequestManager.getDcAssetIdByFasAssetId(formId!!) != null }
        assertEquals(formId, store.getMetaDataByTitleAndOnlineTag("Permit", true)!!.assetId)
        // The test expects the matched id to be the form id itself.
        assertEquals(formId, DcRequestManager.getDcAssetIdByFasAssetId(formId!!))
    }

    /**
     * Edits a field, leaves the viewer, and checks that the edit reached the server and comes back
     * when the form is opened from scratch.
     */
    @Test
    fun leavingTheViewerSavesTheFormToTheServerAndAFreshStoreShowsItAgain() {
        val lease = addOnServer("Lease.pdf")
        putFormWithName(lease, "Ann Lee")
        val viewer = openFromHome("Lease", "Ann Lee")
        val field = find(viewer.get().window.decorView, "Ann Lee")!!
        // Focus is taken before the text is set, as a user typing in the field would do.
        field.requestFocus()
        field.text = "Bo Chen"
        // Leaving the viewer through pause, stop and destroy is the only save trigger the test
        // uses.
        viewer.pause().stop().destroy()
        await { runBlocking { RepoManager.formRepo.getFormData(lease) }.body()?.toString()?.contains("Bo Chen") == true }
        val store = FASDocStore.getInstance(app)
        // Deleting the local copy forces the reopen below to fetch the PDF and data from the
        // server again.
        store.deleteDocument(store.getMetaDataByTitleAndOnlineTag("Lease", true)!!.uuid) // a fresh store: nothing of the form stays here
        openFromHome("Lease", "Bo Chen")
    }

    /**
     * Checks that two signatures saved online reach the callback together, in a single call.
     */
    @Test
    fun savingTwoSignaturesOnlineHandsOnAllTheirIdsOnce() {
        // The metadata carries the asset id of a form on the server and the online flag, so these
        // signatures are stored online.
        val meta = FASDocMetaData("doc", "Lease", Date(), addOnServer("Lease.pdf"), true)
        val signatures = listOf("first", "second").map { id ->
            FASElement(FASElement.FASElementType.FASElementTypeSignature).apply {
                uuid = id
                content = FASElementContent("aW1n")
                rect = RectF(0f, 0f, 100f, 40f)
            }
        }
        // Each callback call adds the set of keys it was handed, so extra or partial calls show up
        // as extra entries.
        val handedOn = mutableListOf<Set<String>>()
        RepoManager.signatureRepo.createMultipleSignaturesAsync(app, meta, signatures) { handedOn.add(it.keys.toSet()) }
        await { handedOn.any { it.size == 2 } }
        // About 200 ms more of looper and real time lets any late second call arrive before the
        // list is checked.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        // One entry holding both ids: neither a partial set nor a repeated call.
        assertEquals(listOf(setOf("first", "second")), handedOn)
    }

    /**
     * Builds a fresh item view for every adapter position, passing no view to reuse, so every
     * title is seen, including those of items that were never laid out.
     */
    private fun titles(grid: GridView) = (0 until grid.count).map { texts(grid.adapter.getView(it, null, grid)) }

    /**
     * Deletes a cloud form from the grid's action mode, then checks the server for both the form
     * and its asset.
     */
    @Test
    fun deletingACloudFormFromTheGridRemovesTheFormAndItsAssetFromTheServer() {
        val lease = addOnServer("Lease.pdf")
        val home = Robolectric.buildActivity(FASHome::class.java).setup().get()
        val grid = home.findViewById<GridView>(R.id.gridView)
        await { titles(grid).any { "Lease" in it } }
        // The position is looked up in the adapter, because sync order decides where the form
        // sits.
        val at = titles(grid).indexOfFirst { "Lease" in it }
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // Position and child index are the same here only because the fixed layout above puts the
        // whole list on screen from index 0.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(at), at, 0)
        val mode = FASHome::class.java.getDeclaredField("mActionMode").apply { isAccessible = true }.get(home) as ActionMode
        mode.menu.performIdentifierAction(R.id.action_delete, 0)
        // The delete asks for confirmation first; its positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val download = System.getProperty("standin.server") + "/api/download/" + lease
        // Gone means the form is missing from the server's list and the download throws;
        // runCatching turns that throw into isFailure.
        val gone = { runBlocking { RepoManager.formRepo.getListOfMetaData().body()!!.forms.none { it.assetID == lease } &&
            runCatching { RepoManager.fileRepo.downloadFile(download) }.isFailure } }
        await(gone)
        assertTrue(gone())
        assertTrue(titles(grid).none { "Lease" in it })
    }

    /** Home opens the sign-in promo; the user signs in, dismisses the data notice and turns on storing online. */
    private fun signInAndStoreOnline(firstSignIn: Boolean): FASHome {
        // Signing out and removing every account leaves FASHome with no user, so it opens the
        // sign-in promo for result.
        AdobeAuthIdentityManagementService.getSharedInstance().signOut()
        AccountManager.get(app).accounts.forEach { AccountManager.get(app).removeAccountExplicitly(it) }
        val home = Robolectric.buildActivity(FASHome::class.java).setup().get()
        val promo = shadowOf(home).nextStartedActivityForResult
        // The auth SDK is signed in directly and told the login finished; the promo result is then
        // handed back by hand, as the promo itself would send it.
        AdobeAuthIdentityManagementService.getSharedInstance().signIn(null, email, "secret") // as the SDK's sign-in screen does
        AdobeUXAuthManagerRestricted.getSharedAuthManagerRestricted().loginFinished(null)
        shadowOf(home).receiveResult(promo.intent, Activity.RESULT_OK, null)
        // The data-usage notice comes first; the store-online question appears only after it is
        // dismissed.
        await { home.supportFragmentManager.findFragmentByTag("AdobeDataUsageNotice") != null }
        (home.supportFragmentManager.findFragmentByTag("AdobeDataUsageNotice") as DialogFragment).dismiss()
        await { ShadowAlertDialog.getLatestAlertDialog() != null }
        val storeOnline = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.store_profile_online), shadowOf(storeOnline).title)
        // The existing-user text must be in the message exactly when this is not the user's first
        // sign-in.
        assertEquals(!firstSignIn, app.getString(R.string.post_login_dialog_msg_existing_user) in shadowOf(storeOnline).message)
        storeOnline.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return home
    }

    private fun signMenu(home: FASHome): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the profile panel has closed
        // An open signature popup is dismissed first, so the latest popup read below is the one
        // opened by this click.
        FASSignatureUtils.dismissSignatureMenu()
        shadowOf(home).clickMenuItem(R.id.action_home_sign)
        return shadowOf(app as Application).latestPopupWindow.contentView
    }

    /**
     * Finds the row tagged with label in the profile panel and reads its second child as the
     * value; null when the panel is not shown or the row has no text there.
     */
    private fun profileValue(home: FASHome, label: String) =
        (home.findViewById<View>(R.id.userDetail)?.findViewWithTag<ViewGroup>(label)?.getChildAt(1) as? TextView)?.text?.toString()

    /**
     * Seeds local profile data and a suggestion before signing in; storing online must push them
     * and a drawn signature, and a wiped device must pull all three back.
     */
    @Test
    fun storingOnlinePushesProfileSignatureAndSuggestionsAndASecondDevicePullsThem() {
        FASPersonalDataUtils.updatePersonalDataSet(linkedMapOf<String, Any>("First Name" to "Ann"), app)
        FASDocStore.getInstance(app).updateSuggestions(arrayListOf("Oslo"), "form-1", Date())
        val home = signInAndStoreOnline(firstSignIn = true)
        // Flattens every profile group on the server into one list of fields, so a key can be
        // matched whatever group holds it.
        val serverProfile = { runBlocking { RepoManager.profileRepo.get() }.body()!!.profiles.flatMap { it.value }.flatMap { it.value.orEmpty() } }
        await { serverProfile().any { it.key == "First Name" && it.text == "Ann" } }
        // a signature drawn with online storage on goes to the server too
        signMenu(home).findViewById<View>(R.id.createSignature).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The signature menu starts the drawing screen for result; its intent is captured to build
        // that activity by hand.
        val started = shadowOf(home).nextStartedActivityForResult
        val drawing = Robolectric.buildActivity(FreeHandActivity::class.java, started.intent).setup()
        val draw = drawing.get()
        // One stroke of drawing, then done, sets the activity's result: the drawn image as Base64
        // data.
        FreeHandActivityTest.stroke(draw, 50f, 100f, 450f, 160f)
        draw.findViewById<View>(R.id.freeHandDone).performClick()
        drawing.pause().stop().destroy()
        // The drawing's own result code and data are handed to home, as the system would hand them
        // back.
        shadowOf(home).receiveResult(started.intent, shadowOf(draw).resultCode, shadowOf(draw).resultIntent)
        await { serverProfile().any { it.key == "signature" && it.assetID != null } }

        val signatureId = serverProfile().first { it.key == "signature" }.assetID!!
        // The server must hold the very image data the drawing screen returned.
        assertEquals(shadowOf(draw).resultIntent.getStringExtra(FreeHandActivity.BASE64_IMG_DATA),
            runBlocking { RepoManager.signatureRepo.get(signatureId) }.body()!!.imgData)
        assertTrue(serverProfile().any { it.key == "First Name" && it.text == "Ann" })
        assertEquals(listOf("Oslo"), runBlocking { RepoManager.suggestionRepo.getListOfSuggestions() }.body()!!.values.map { it.v })

        // the same user on a second device: nothing of the first one's files or settings
        app.filesDir.listFiles()!!.forEach { it.deleteRecursively() }
        // Wiping files, cache and every preferences file stands for a second device of the same
        // user.
        app.cacheDir.listFiles()!!.forEach { it.deleteRecursively() }
        // Each file in shared_prefs is opened by its name without the .xml suffix and cleared with
        // commit, which writes at once rather than later.
        File(app.applicationInfo.dataDir, "shared_prefs").list()!!.forEach { app.getSharedPreferences(it.removeSuffix(".xml"), 0).edit().clear().commit() }
        // The store's static instance is set to null, so the next getInstance builds it again from
        // the wiped storage.
        FASDocStore::class.java.getDeclaredField("sDocStore").apply { isAccessible = true }.set(null, null)
        val second = signInAndStoreOnline(firstSignIn = false)
        // The profile panel the answer opens shows the value synced down from the server.
        await { profileValue(second, "First Name") == "Ann" } // in the profile panel that storing online opens
        assertEquals("Ann", profileValue(second, "First Name"))
        // The synced signature and suggestions can arrive after the profile, so the test waits for
        // both.
        await { app.getSignature() != null && FASDocStore.getInstance(app).suggestions.isNotEmpty() }
        val signature = signMenu(second).findViewById<ViewGroup>(R.id.signature)
        assertEquals(View.VISIBLE, signature.visibility)
        // Some ImageView in the signature row must hold a drawable: the downloaded signature was
        // drawn.
        assertTrue((0 until signature.childCount).any { signature.getChildAt(it) is ImageView && (signature.getChildAt(it) as ImageView).drawable != null })
        assertEquals(listOf("Oslo"), FASDocStore.getInstance(app).suggestions.values.map { it.value })
    }

    /**
     * Makes the server fail during an upload and checks that the user sees the alert and the
     * document is not marked online.
     */
    @Test
    fun aFailingServerEndsTheUploadInTheCantUploadAlertAndTheDocumentStaysLocal() {
        val home = Robolectric.buildActivity(FASHome::class.java).setup().get()
        val sample = FASDocStore.getInstance(app).getSortedMetaData()[0]
        // Set after home's own sync has loaded, so only the upload sees the failure.
        FasApiRoutes.failWith = 500
        uploadFirst(home)
        // The expected message is the app's string formatted with the document's title.
        val alert = app.getString(R.string.form_could_not_be_uploaded, sample.title)
        await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message == alert } == true }
        assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(FASDocStore.getInstance(app).getMetadata(sample.uuid).isSyncOnline)
    }

    /** Home lists the cloud form [title]; the viewer is opened on it and its error dialog awaited. */
    private fun openFailing(title: String, failure: () -> Unit): FASDocumentViewer {
        Robolectric.buildActivity(FASHome::class.java).setup()
        val store = FASDocStore.getInstance(app)
        await { store.getMetaDataByTitleAndOnlineTag(title, true) != null }
        // Runs after home has listed the form but before the viewer opens, so the listing works
        // and only the open meets the failure.
        failure()
        val viewer = Robolectric.buildActivity(FASDocumentViewer::class.java,
            Intent(app, FASDocumentViewer::class.java).putExtra("document_uuid", store.getMetaDataByTitleAndOnlineTag(title, true)!!.uuid)).setup().get()
        await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.file_open_error), shadowOf(dialog).message)
        // Confirming the error must finish the viewer and start FASHome in its place.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewer.isFinishing)
        assertEquals(FASHome::class.java.name, shadowOf(viewer).nextStartedActivity.component!!.className)
        return viewer
    }

    @Test
    fun anExpiredTokenEndsTheCloudOpenInTheErrorDialogThatDropsTheCachedCloudForms() {
        addOnServer("Lease.pdf")
        // Revoking the current access token makes the viewer's next request fail as an expired
        // session.
        openFailing("Lease") { StandInServer.start().revokeToken(AdobeAuthIdentityManagementService.getSharedInstance().accessToken) }
        // After that failure, the cached cloud form is also dropped from the store.
        await { FASDocStore.getInstance(app).getMetaDataByTitleAndOnlineTag("Lease", true) == null }
        assertNull(FASDocStore.getInstance(app).getMetaDataByTitleAndOnlineTag("Lease", true))
    }

    @Test
    fun withTheNetworkDownHomeKeepsItsCloudFormsAndOpeningOneEndsInTheErrorDialog() {
        addOnServer("Lease.pdf")
        // The address in use is saved so the finally block can put it back for the next tests.
        val server = System.getProperty(StandInServer.SETTING)
        try {
            openFailing("Lease") {
                System.setProperty(StandInServer.SETTING, "http://127.0.0.1:9") // nothing listens there
                HttpRequest.setServer(FasServer.STAGE) // the clients are rebuilt for the new address
            }
            // A new home's sync also fails, and the checks below show it drops neither the sign-in
            // nor the cached form.
            Robolectric.buildActivity(FASHome::class.java).setup() // its sync fails and changes nothing
            // About 500 ms of looper and real time gives that failed sync time to finish before
            // the checks.
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
            assertTrue(FasAccountManager.isAuthenticated())
            assertTrue(FASDocStore.getInstance(app).getMetaDataByTitleAndOnlineTag("Lease", true) != null)
        } finally {
            System.setProperty(StandInServer.SETTING, server)
            HttpRequest.setServer(FasServer.PRODUCTION)
        }
    }
}
