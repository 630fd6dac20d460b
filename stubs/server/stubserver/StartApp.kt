// The app's start command (see README): Robolectric is the app's host here. Starts the server
// stand-in, points the app at it, starts the Application and the launcher activity from the
// manifest, lets the start flow run, prints the screen it reached and writes a PNG of it.
package stubserver

import android.graphics.Bitmap
import android.graphics.Canvas
import com.alvavo.dailypayagent.Run
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var screen = Run.show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (true) screen = Run.next() ?: break
        println("Reached: ${screen.javaClass.name}")
        Run.texts(screen).forEach { println("  $it") }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.png", "target/start.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${png.absolutePath}")
    }
}
