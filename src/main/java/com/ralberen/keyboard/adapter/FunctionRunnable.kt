package com.ralberen.keyboard.adapter

// Adapts a Kotlin function to a Runnable.
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    /**
     * Runs the function on the calling thread; its exceptions reach the caller.
     */
    override fun run() {
        function()
    }
}
