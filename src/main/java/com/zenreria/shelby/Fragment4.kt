/*
 * Offers four add-on files for download, each unlocked by watching a rewarded ad, and then copies
 * a finished download into the public Downloads folder. A button click goes to saveFile, which
 * shows the ad. When the ad completes, startDownload fetches the file through downloadFile's
 * LiveData and writes it into internal storage on the IO dispatcher. Back on the main thread it
 * records the file in fileSelect, refreshes the check marks and asks for storage permission before
 * saveLocal copies it out. The fields fileSelect, imageSelect and indicatorSelect carry the most
 * recent selection between these asynchronous steps.
 */
package com.zenreria.shelby

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.cleversolutions.ads.AdCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zenreria.shelby.databinding.Fragment4Binding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Fragment4 : ModelFragment(R.layout.fragment_4){
    /**
     * Copies only if every requested permission came back true; for example {WRITE: true, READ:
     * false} gives false, and the file then stays only in internal storage.
     */
    private val activityResult = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()){ result->
        val granted = result.entries.all { it.value == true }
        if (granted) saveLocal(requireContext())
    }

    /**
     * Null until a download has been written successfully; saveLocal copies whichever file was
     * stored here last.
     */
    var fileSelect: File? = null
    lateinit var binding: Fragment4Binding
    /**
     * Set together with imageSelect when an ad is shown, and read later by saveLocal's scan
     * callback to update that item's views.
     */
    var indicatorSelect: LinearProgressIndicator? = null
    var imageSelect: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = Fragment4Binding.bind(view)

        // Loads one native ad per view creation into binding.template; the listener overrides
        // nothing, so load results have no other effect.
        val adLoader = AdLoader.Builder(requireContext(), resources.getString(R.string.nativ))
            .forNativeAd { ad : NativeAd ->
                binding.template.setNativeAd(ad)
            }
            .withAdListener(object : AdListener() {})
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())

        // Each button passes its own views and a file name; that name is the URL suffix, the
        // stored file name and the name checkDownload matches.
        binding.button1.setOnClickListener {
            saveFile(requireContext(), binding.image1, binding.indicator1, "1.mcpack")
        }

        binding.button2.setOnClickListener {
            saveFile(requireContext(), binding.image2, binding.indicator2, "2.mcpack")
        }

        binding.button3.setOnClickListener {
            saveFile(requireContext(), binding.image3, binding.indicator3, "3.mcaddon")
        }
        binding.button4.setOnClickListener {
            saveFile(requireContext(), binding.image4, binding.indicator4, "4.mcaddon")
        }

        // Marks items already present in filesDir as done and disables their buttons, so a
        // finished item is not offered again.
        checkDownload()
    }

    // The download starts only after the rewarded ad has been watched to the end.
    fun saveFile(context: Context, imageView: ImageView, progress: LinearProgressIndicator, name: String) {
        // Stored before the ad is shown; if App.manager is null, the safe call skips the ad and
        // nothing is downloaded.
        imageSelect = imageView
        indicatorSelect = progress
        App.manager?.showRewardedAd(requireActivity(), object : AdCallback{
            override fun onComplete() {
                super.onComplete()
                startDownload(context, imageView, progress, name)
            }
        })
    }

    fun startDownload(context: Context, imageView: ImageView, progress: LinearProgressIndicator, name: String){
        progress.visibility = View.VISIBLE
        // Exactly one value is posted per request: the body, or null on failure, so this observer
        // runs once and then does its disk work off the main thread.
        downloadFile("https://mods.example/dun/$name").observe(viewLifecycleOwner) { body ->
            CoroutineScope(Dispatchers.IO).launch {
                // A null body gives saved == false, so the indicator is hidden, the icon is left
                // unchanged and the button stays enabled for another try.
                val saved = body != null && writeResponseBodyToDisk(body, name)
                withContext(Dispatchers.Main) {
                    progress.visibility = View.GONE
                    if (saved) {
                        // Must be set before checkPermission, because saveLocal copies fileSelect
                        // and would otherwise act on an older file or on none.
                        fileSelect = File(context.filesDir, name)
                        imageView.setImageResource(R.mipmap.ic_check)
                        checkDownload()
                        checkPermission()
                    }
                }
            }
        }
    }

    /**
     * Turns Retrofit's asynchronous enqueue into LiveData; postValue can be called from any
     * thread.
     */
    fun downloadFile(url: String): MutableLiveData<ResponseBody?>{
        val downloadFile: MutableLiveData<ResponseBody?> = MutableLiveData()
        val request = RestApi.create().downloadFileWithDynamicUrlSync(url)
        request.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                downloadFile.postValue(response.body())
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                downloadFile.postValue(null)
            }

        })
        return downloadFile
    }

    /**
     * Reads at most 4096 bytes per pass: a 10000-byte body is read as 4096, 4096 and 1808, then -1
     * ends the loop. An IOException deletes the partial file and returns false, and finally closes
     * both streams either way.
     */
    internal fun writeResponseBodyToDisk(body: ResponseBody, name: String?): Boolean {
        val file = File(requireActivity().filesDir, name)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        return try {
            val buffer = ByteArray(4096)
            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
            true
        } catch (e: IOException) {
            file.delete()
            false
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    fun checkDownload(){
        // listFiles returns null if the directory cannot be listed, and then no item is marked;
        // names must match exactly.
        requireActivity().filesDir.listFiles()?.let{
            it.forEach { file ->
                if (file.name == "1.mcpack") {
                    binding.image1.setImageResource(R.mipmap.ic_check)
                    binding.button1.isEnabled = false
                }
                if (file.name == "2.mcpack") {
                    binding.image2.setImageResource(R.mipmap.ic_check)
                    binding.button2.isEnabled = false
                }
                if (file.name == "3.mcaddon") {
                    binding.image3.setImageResource(R.mipmap.ic_check)
                    binding.button3.isEnabled = false
                }
                if (file.name == "4.mcaddon") {
                    binding.image4.setImageResource(R.mipmap.ic_check)
                    binding.button4.isEnabled = false
                }
            }
        }
    }

    /**
     * Copies at once only when both permissions are already held; otherwise it requests both, and
     * the activityResult callback calls saveLocal if both are granted.
     */
    internal fun checkPermission(){
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ){
            saveLocal(requireContext())
        }else activityResult.launch(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        )
    }

    private fun saveLocal(context: Context){
        CoroutineScope(Dispatchers.IO).launch {
            val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // Creates Downloads if it is missing; copyTo with overwrite true replaces an earlier
            // copy that has the same name.
            root.mkdirs()

            fileSelect?.let {
                val fileResult = File(root, it.name)
                it.copyTo(fileResult, true)
                // Registers the copy with the media scanner; the completion callback switches to
                // the main dispatcher before touching views.
                MediaScannerConnection.scanFile(
                    /* context = */ context,
                    /* paths = */ arrayOf(fileResult.absolutePath),
                    /* mimeTypes = */ arrayOf("*/mcaddon")
                ) { _, _ ->
                    CoroutineScope(Dispatchers.Main).launch {
                        this@Fragment4.indicatorSelect?.visibility = View.GONE
                        this@Fragment4.imageSelect?.setImageResource(R.mipmap.ic_check)
                    }
                }
            }
        }
    }
}
