package e.p

class i_2 {
    @JvmField
    var a: h_2.b? = null

    @JvmField
    var b: c? = null

    fun c() {
        // Calling this always throws NullPointerException.
        throw NullPointerException()
    }

    companion object {
        @JvmStatic
        fun a(holder: i_2): c? {
            return holder.b
        }

        @JvmStatic
        fun b(holder: i_2): h_2.b? {
            return holder.a
        }
    }
}
