/*
 * Adapts a Kotlin function to Runnable by calling it on each run().
 */
package unnamed

class InvokeRunnable(private val function: () -> Unit): Runnable {
    override fun run() {
        function.invoke()
    }
}
