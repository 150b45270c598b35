/*
 * Shows one study topic's notes fetched from the API, rendering the returned HTML in a WebView
 * under a title and a subject-class caption. onCreate builds an authenticated ApiService from the
 * stored token and immediately requests the topic named by the TOPICID extra. A successful reply
 * flows into setNotesContent, while 409, 402 and 501 replies go to handlers that show an error or
 * open a subscription screen and close this one.
 */
package com.welritix.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.pedant.SweetAlert.SweetAlertDialog
import com.welritix.MyApplication
import com.welritix.R
import com.welritix.entities.CustomApiError
import com.welritix.model.Notes
import com.welritix.network.ApiService
import com.welritix.network.RetrofitBuilder
import com.welritix.network.TokenManager
import com.welritix.util.FontCache
import com.welritix.util.Utils
import java.net.HttpURLConnection.HTTP_CONFLICT
import java.net.HttpURLConnection.HTTP_NOT_IMPLEMENTED
import java.net.HttpURLConnection.HTTP_PAYMENT_REQUIRED
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotesDetailActivity : AppCompatActivity() {
    /**
     * Null until onCreate reads it from the prefs store; handleAuthApiError relies on it being
     * set.
     */
    var tokenManager: TokenManager? = null
    private val mimeType = "text/html"
    private val encoding = "utf-8"
    /**
     * Built in onCreate from tokenManager, so getNotesDetail must only run after that assignment.
     */
    private var service: ApiService? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes_detail)
        // FLAG_SECURE blocks screenshots and screen recording of the notes and blanks the task
        // preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        tokenManager = TokenManager.getInstance(getSharedPreferences("prefs", MODE_PRIVATE))
        // Created after tokenManager because the authenticated service takes the token source as
        // an argument.
        service = RetrofitBuilder.createServiceWithAuth(
            ApiService::class.java,
            tokenManager
        )
        // Fires the request at once; the progress bar stays visible until setNotesContent or
        // setErrorContent hides it.
        getNotesDetail()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // On Lollipop and later, supportFinishAfterTransition reverses the entering activity
            // transition when one exists; older versions just finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition()
            } else {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition()
        } else {
            finish()
        }
        super.onBackPressed()
    }


    private fun getNotesDetail() {
        // TOPICID arrives as a string extra; a missing or non-numeric value throws here before any
        // request is made.
        val topicid = intent.getStringExtra("TOPICID")
        val call = service!!.getNotesBody(topicid!!.toInt())
        call.enqueue(object : Callback<Notes> {
            override fun onResponse(call: Call<Notes>, response: Response<Notes>) {
                // A successful reply with an empty body renders nothing, leaving the progress bar
                // visible.
                if (response.isSuccessful) {
                    val notesBody = response.body()
                    if (notesBody != null)
                        setNotesContent(notesBody)
                } else if(response.code()==HTTP_CONFLICT){
                    handleSubscriptionRequiredErrors(response.errorBody()!!)
                }
                else if(response.code()==HTTP_PAYMENT_REQUIRED){
                    handlePaymentRequiredErrors(response.errorBody()!!)
                }
                else if(response.code()==HTTP_NOT_IMPLEMENTED){
                    handleCustomApiError(response.errorBody()!!)
                }
                else {
                    MyApplication.toastError(Utils.errorMessage(response))
                }
            }

            // Network or parsing failures are only logged; nothing is shown to the user.
            override fun onFailure(call: Call<Notes>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * Fills the title and caption, then wraps the server HTML in a page that pulls Bootstrap,
     * jQuery and helper scripts from the app assets.
     */
    fun setNotesContent(notesBody: Notes) {

        val text_topictitle: TextView = findViewById(R.id.topic_title)
        text_topictitle.setTypeface(FontCache.getTypeface("Roboto-Bold.ttf", this))
        text_topictitle.setText(notesBody.topicName)

        // Both extras go into a string template, so a missing one shows as the text null, e.g.
        // Maths - null.
        val subjectname = intent.getStringExtra("SUBJECTNAME")
        val classname = intent.getStringExtra("CLASSNAME")

        val text_subclas: TextView = findViewById(R.id.subject_class)
        text_subclas.setTypeface(FontCache.getTypeface("Roboto-MediumItalic.ttf", this))
        text_subclas.setText("$subjectname - $classname")


        val webview: WebView = findViewById(R.id.webview)
        // JavaScript is required because the appended jQuery snippets strip inline styles and add
        // Bootstrap table classes after the notes load.
        webview.settings.javaScriptEnabled = true
        webview.webChromeClient = WebChromeClient()
        val css = StringBuilder()
        css.append("<link href=\"css/bootstrap.min.css\" type=\"text/css\" rel=\"stylesheet\"/>")
        css.append("<style>")
        // Caps images and tables at the screen width with auto height, so wide server content does
        // not overflow horizontally.
        css.append("img{display: inline;  display:block; height: auto;max-width: 100%;}")
        css.append(" table{display: inline;  display:block; height: auto;max-width: 100%;}")
        css.append("</style>")
        val forwardslash = "/"
        val doublequote = "\""
        // Scripts come after notesBody.notes inside body, so each selector runs once the figures,
        // tables, rows and cells it targets are already parsed.
        val html =
            "<html>" + "<head>" + css + "</head>" + "<body>" + notesBody.notes + " <script src=\"js" + forwardslash + "jquery.min.js" + doublequote + "></script>" +
                    "  <script src=\"js" + forwardslash + "bootstrap.min.js" + doublequote + "></script>" +
                    "  <script src=\"js" + forwardslash + "popper.min.js" + doublequote + "></script>" +
                    "   <script src=\"js" + forwardslash + "table.js" + doublequote + "></script>" +

                    "   <script>$(" + doublequote + "figure" + doublequote + ").removeAttr(" + doublequote + "style" + doublequote + ");</script>" +
                    "   <script>$(" + doublequote + "figure" + doublequote + ").find('*').removeAttr('style');</script>" +
                    "   <script>$(" + doublequote + "table" + doublequote + ").removeAttr(" + doublequote + "style" + doublequote + ");</script>" +
                    "   <script>$(" + doublequote + "table" + doublequote + ").find('*').removeAttr('style');</script>" +
                    "   <script>$(" + doublequote + "tr" + doublequote + ").removeAttr(" + doublequote + "style" + doublequote + ");</script>" +
                    "   <script>$(" + doublequote + "tr" + doublequote + ").find('*').removeAttr('style');</script>" +
                    "   <script>$(" + doublequote + "td" + doublequote + ").removeAttr(" + doublequote + "style" + doublequote + ");</script>" +
                    "   <script>$(" + doublequote + "td" + doublequote + ").find('*').removeAttr('style');</script>" +
                    "   <script>$(" + doublequote + "table" + doublequote + ").addClass(" + doublequote + "table table-responsive-sm table-sm table-bordered table-user-information  display compact" + doublequote + " );</script>" +
                    "  </body></html"
        webview.loadDataWithBaseURL("file:///android_asset/", html, mimeType, encoding, null)

        // Hidden once the page is handed to the WebView, not when it finishes rendering.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        // Swallow all touch events on the rendered notes
        webview.setOnTouchListener { _, _ ->
            true
        }
    }

    /**
     * Renders a plain message in the same WebView with Bootstrap styling, hides the progress bar
     * and, like setNotesContent, consumes touches.
     */
    fun setErrorContent(errorMsg: String) {

        val webview: WebView = findViewById(R.id.webview)
        val forwardslash = "/"
        val doublequote = "\""
        val html =
            "<HTML><HEAD><LINK href=\"css/bootstrap.min.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + errorMsg +
                    "<script src=\"js" + forwardslash + "bootstrap.min.js" + doublequote + "></script>" +
                    "<script src=\"js" + forwardslash + "jquery-3.5.1.slim.min.js" + doublequote + "></script>" +
                    "<script src=\"js" + forwardslash + "popper.min.js" + doublequote + "></script>" +
                    "</body></HTML>"
        webview.loadDataWithBaseURL("file:///android_asset/", html, mimeType, encoding, null)

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        webview.setOnTouchListener { _, _ ->

            true

        }
    }

    /**
     * Clears the stored token first, then asks the session manager to log the user out.
     */
    private fun handleAuthApiError(){
        tokenManager!!.deleteToken()
        MyApplication.getSessionManager().logoutUser()

    }

    private fun handleCustomApiError(response: ResponseBody) {
        // Parses the 501 error body; only status 5100 with a non-empty message shows a dialog, and
        // any other status is silently ignored.
        val customApiError: CustomApiError = Utils.convertCustomApiError(response)
        val status = customApiError.getStatus()
        when (status){
            5100 ->{
                if(customApiError.message!!.isNotEmpty()){

                    // The confirm button just dismisses the dialog, leaving this screen open.
                    SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Error")
                        .setContentText(customApiError.message)
                        .setConfirmText("Ok")
                        .setConfirmClickListener { sweetAlertDialog ->
                            sweetAlertDialog
                                .dismissWithAnimation()
                        }
                        .show()
                }
            }
        }

    }

    private fun handlePaymentRequiredErrors(response: ResponseBody){
        // Parses the 402 body; for status 7002 with a non-empty subscription code, that code is
        // passed to the subscription detail screen.
        val errors = Utils.convertPaymentRequiredErrors(response)
        val status = errors.getStatus()
        when(status){
            7002 ->{
                if(errors.subscriptionCode!!.length>0) {
                    MyApplication.toastError(errors.message)
                    val intent = Intent(this@NotesDetailActivity, SubscriptionDetailedActivity::class.java)
                    intent.putExtra("SUBSCRIPTIONCODE", errors.subscriptionCode)
                    startActivity(intent)

                    // Finishing removes the notes screen, so going back from the subscription
                    // screen skips it.
                    this.finish()
                }
            }
        }

    }

    private fun handleSubscriptionRequiredErrors(response: ResponseBody){
        // Parses the 409 body; the toast depends on status 7001 and a non-empty plan, but the
        // navigation below happens for every 409.
        val error = Utils.convertSubscriptionRequiredErrors(response)
        val status = error.status
        when(status){
            7001 ->{
                if(error.subscriptionPlan!!.length>0) {
                    MyApplication.toastError(error.message)
                }
            }
        }

        // Runs regardless of status, passing the plan code, possibly null, as
        // SUBSCRIPTIONTYPECODE, then closes this screen.
        val intent  = Intent(this, SubscriptionPricesActivity::class.java)
        val subscriptiontypecode = error.subscriptionPlan
        intent.putExtra("SUBSCRIPTIONTYPECODE", subscriptiontypecode)
        startActivity(intent)

        this.finish()
    }

}
