/*
 * Declares the backend endpoints that Retrofit turns into calls through ApiClient.apiService.
 * Every suspend method returns the parsed response body directly and must be called from a
 * coroutine; downloadFile alone returns a Call that the caller executes or enqueues. Paths begin
 * with a slash, so Retrofit resolves them against the host of the base URL and drops any path the
 * base URL has. Request bodies for loginByApp, addVideo and uploadPersonResource arrive already
 * built as RequestBody, so the caller chooses their encoding.
 */
package app.network

import com.mm.whiteboard.entity.BasePageResponse
import com.mm.whiteboard.entity.BaseResponse
import com.mm.whiteboard.entity.CreateVodDto
import com.mm.whiteboard.entity.EditionResponse
import com.mm.whiteboard.entity.KnowledgeTreeNode
import com.mm.whiteboard.entity.LoginInfo
import com.mm.whiteboard.entity.MaterialResponse
import com.mm.whiteboard.entity.MineVideo
import com.mm.whiteboard.entity.Question
import com.mm.whiteboard.entity.QuestionDetail
import com.mm.whiteboard.entity.SubjectResponse
import com.mm.whiteboard.entity.TreeNode
import com.mm.whiteboard.entity.UserInfo
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Responses are decoded by the Gson converter into BaseResponse or BasePageResponse wrappers;
 * getQuestionList pages by pageNum, with a default pageSize of 10.
 */
interface ApiService {
    /**
     * The Authorization header that ApiClient adds is the cached token, which is empty before any
     * login info has been loaded.
     */
    @POST("/prod-api/app/user/loginByApp")
    suspend fun loginByApp(@Body requestBody: RequestBody): BaseResponse<LoginInfo?>

    /**
     * 教版
     */
    @GET("/prod-api/back/mxjbSubjectGradeEdition/getGradeEditionList")
    suspend fun getGradeEditionList(@Query("subjectId")subjectId: Int): BaseResponse<List<EditionResponse>>

    /**
     * 学科列表
     */
    @GET("/prod-api/web/subject/getSubjectsList")
    suspend fun getSubjectsList(): BasePageResponse<SubjectResponse>

    /**
     * 课本试卷列表
     */
    @GET("/prod-api/web/materials/getMaterials")
    suspend fun getMaterials(): BasePageResponse<MaterialResponse>

    /**
     * 教材课程列表
     */
    @GET("/prod-api/common/chapter/getChapterTreeList")
    suspend fun getChapterTreeList(
        @Query("editionId") editionId: Int,
        @Query("gradeId") gradeId: Int,
        @Query("pharseId") pharseId: Int,
        @Query("subjectId") subjectId: Int
    ): BaseResponse<List<TreeNode>>

    /**
     * 学情列表
     */
    @GET("/prod-api/mingxue/knowledgeLevel/getKnowledgeLevelTree")
    suspend fun getKnowledgeLevelTree(
        @Query("pharseId") pharseId: Int,
        @Query("subjectId") subjectId: Int
    ): BaseResponse<List<KnowledgeTreeNode>>

    /**
     * 视频列表
     */
    @GET("/prod-api/app/video/getVideoList")
    suspend fun getVideoList(): BasePageResponse<MineVideo>

    /**
     * 文件上传
     */
    @GET("/prod-api/common/vod/createUploadVideo")
    suspend fun createUploadVideo(
        @Query("fileName") fileName: String,
        @Query("title") title: String,
        @Query("fileSize") fileSize: Long
    ): BaseResponse<CreateVodDto>

    /**
     * 添加视频
     */
    @POST("/prod-api/app/video/addVideo")
    suspend fun addVideo(@Body requestBody: RequestBody): BaseResponse<Map<String, Any>>

    /**
     * Streaming keeps the body unbuffered so it can be read as it arrives, and it also makes
     * ApiClient's interceptor use the long timeouts; an absolute address passed through Url
     * replaces the base URL.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url:String):Call<ResponseBody>

    /**
     * 获取课程视频
     */
    @GET("/prod-api/app/video/getVideoDetail")
    suspend fun getVideoDetail(@Query("videoId") videoId: Long): BaseResponse<MineVideo>

    /**
     * 获取用户信息
     */
    @GET("/prod-api/app/user/getUserDetail")
    suspend fun getUserDetail(@Query("userId") userId: Long): BaseResponse<UserInfo>

    /**
     * 获取图片收藏详情
     */
    @GET("/prod-api/app/questionCollection/getQuestionPicDetail")
    suspend fun getQuestionPicDetail(@Query("questionId") questionId: Long): BaseResponse<QuestionDetail>

    /**
     * 上传个人资源
     */
    @POST("/prod-api/app/video/uploadPersonResourse")
    suspend fun uploadPersonResource(@Body requestBody: RequestBody): BaseResponse<Unit?>

    /**
     * 收藏列表
     */
    @GET("/prod-api/app/questionCollection/getQuestionCollectionList")
    suspend fun getQuestionList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") size: Int = 10
    ): BasePageResponse<Question?>
}
