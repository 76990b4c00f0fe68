// Stands in for the backend's notification list (raised by account and order events) and the
// support chat thread ("chat_<user id>" with the admin user 155), including images sent as data URIs.
package com.telveren.backend

import okhttp3.mockwebserver.MockResponse
import java.util.Base64
import java.util.UUID

class Messages(private val st: State) : Group {

    override fun route(c: Call): MockResponse? = when (c.api) {
        "getNotificationList" -> c.caller()?.let { u ->
            ok(st.notifications.filter { it.userId == u.id }.sortedByDescending { it.time }.map {
                obj("title" to it.title, "body" to it.body, "job_id" to it.jobId, "created_at" to st.stamp(it.time))
            })
        } ?: fail(1, "Unknown user")
        "message/send" -> send(c)
        "getUserChat" -> c.caller()?.let { u -> chat(c, u) } ?: fail(1, "Unknown user")
        else -> null
    }

    private fun messageJson(m: Message) = obj("_id" to m.id, "text" to m.text, "createdAt" to m.createdAt, "img_url" to m.imgUrl,
        "user" to obj("_id" to m.fromId, "name" to m.name, "to" to m.to, "chat_id" to "chat_${m.userId}"))

    private fun send(c: Call): MockResponse {
        val who = c.body.o("user")
        val u = who?.i("_id")?.let { st.users[it] } ?: c.tokenUser() ?: return fail(1, "Unknown user")
        val text = c.body.s("text") ?: ""
        var img = c.body.s("img_url") ?: ""
        if (text.isBlank() && img.isBlank()) return fail(1, "The message is empty")
        Regex("data:([^;,]+);base64,(.*)", RegexOption.DOT_MATCHES_ALL).matchEntire(img)?.let { m ->
            val f = StoredFile(UUID.randomUUID().toString().take(12), "image." + m.groupValues[1].substringAfter('/'), m.groupValues[1],
                Base64.getMimeDecoder().decode(m.groupValues[2]))
            st.files[f.id] = f
            img = st.fileUrl(f.id)
        }
        val admin = st.seed.catalogue.i("chat_admin_id") ?: 155
        val m = Message(UUID.randomUUID().toString(), u.id, u.id, who?.s("name") ?: "${u.firstName} ${u.lastName}", who?.i("to") ?: admin,
            text, img, c.body.l("createdAt") ?: st.now())
        st.chat.add(m)
        return ok(messageJson(m), "Message sent")
    }

    private fun chat(c: Call, u: User): MockResponse {
        val list = st.chat.filter { it.userId == u.id }.sortedByDescending { it.createdAt }
        return ok(obj("current_page" to 1, "data" to list.map { messageJson(it) }, "from" to if (list.isEmpty()) 0 else 1, "last_page" to 1,
            "next_page_url" to "", "path" to "${st.baseUrl}scrapapi/${c.api}", "per_page" to maxOf(list.size, 1), "prev_page_url" to "",
            "to" to list.size, "total" to list.size))
    }
}
