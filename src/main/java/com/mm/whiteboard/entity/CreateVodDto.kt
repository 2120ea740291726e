package com.mm.whiteboard.entity

//创建点播信息
data class CreateVodDto(val videoId: String, val uploadAuth: String, val uploadAddress: String)
