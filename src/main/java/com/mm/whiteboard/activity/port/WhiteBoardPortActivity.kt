package com.mm.whiteboard.activity.port

import com.mm.whiteboard.activity.WhiteBoardActivity

/**
 * 竖屏白板
 */
class WhiteBoardPortActivity: WhiteBoardActivity() {
}
