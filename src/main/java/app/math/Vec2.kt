/*
 * Mutable 2D float vector; its arithmetic changes the receiver in place and returns it, so calls
 * chain: Vec2(1f, 2f).add(3f, 4f).scale(2f) leaves x = 8, y = 12.
 */
package app.math

class Vec2 {
    var x = 0f
    var y = 0f

    constructor()
    constructor(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun add(dx: Float, dy: Float): Vec2 {
        this.x += dx
        this.y += dy
        return this
    }

    fun add(inVec: Vec2): Vec2 {
        add(inVec.x, inVec.y)
        return this
    }

    fun setZero() {
        this.x = 0f
        this.y = 0f
    }

    fun scale(f: Float): Vec2 {
        this.x *= f
        this.y *= f
        return this
    }

    /**
     * As an operator with two arguments it is also reached by index syntax: v[1f] = 2f sets x to 1
     * and y to 2.
     */
    operator fun set(newX: Float, newY: Float) {
        this.x = newX
        this.y = newY
    }

    fun subtract(dx: Float, dy: Float): Vec2 {
        this.x -= dx
        this.y -= dy
        return this
    }

    fun subtract(inVec: Vec2): Vec2 {
        subtract(inVec.x, inVec.y)
        return this
    }

    override fun toString(): String {
        return "$x $y"
    }
}
