/*
 * Stand-in for the loyalty service and the stubs (ticketing account) service, added to a Backend.
 * It is started with its members (ticketing accounts with a loyalty balance) and its award rules.
 * A signed-in SDK user logs in to a member's ticketing account with its email and ticketing id;
 * the loyalty calls then act on that member: balances change with transfers, a transfer stays
 * active until the recipient accepts it or the sender cancels it, and each member's history lists
 * the transactions that happened to its balance.
 */
package com.cynetor.stubs.backend

import java.time.Instant
import java.util.UUID

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Every route registered in init shares the linked map, the entries and the transfers under one
 * lock on this object. Balances change only through book, which also records an entry holding the
 * balance after the change. A transfer leaves "active" at most once, by accept or cancel.
 */
class Loyalty(private val backend: Backend, members: List<Member>, private val awardRules: JsonArray) {

    class Member(val email: String, val ticketingId: String, val firstName: String, val lastName: String,
                 var balanceInCents: Int, val seasonTicketHolder: Boolean = false) {
        val uuid: String = UUID.randomUUID().toString()
    }

    private class Entry(val member: Member, val amount: Int, val balance: Int, val type: String, val title: String,
                        val comment: String, val transfer: Transfer?) {
        val uuid: String = UUID.randomUUID().toString()
        val at: String = Instant.now().toString()
    }

    private class Transfer(val sender: Member, val recipientEmail: String, val amount: Int, val comment: String) {
        val uuid: String = UUID.randomUUID().toString()
        var state = "active"
        lateinit var sent: Entry
        var accepted: Entry? = null
        var canceled: Entry? = null
    }

    private val members = members.toList()
    private val linked = HashMap<String, Member>()
    private val entries = ArrayList<Entry>()
    private val transfers = HashMap<String, Transfer>()

    init {
        val auth = Backend.Auth.USER
        backend.route("POST", "api/v1/stubs/ticketing_account", auth) { request ->
            val body = request.json
            val member = members.firstOrNull { it.email == body.text("email") && it.ticketingId == body.text("ticketing_id") }
                ?: throw Backend.Failure(401, "Unknown ticketing account", "authentication")
            locked { linked[request.user!!.uuid] = member }
            backend.respond(200, stub(member))
        }
        backend.route("GET", "api/v1/stubs/ticketing_account", auth) { request -> backend.respond(200, stub(member(request))) }
        backend.route("POST", "api/v1/stubs/ticketing_account/logout", auth) { request ->
            locked { linked.remove(request.user!!.uuid) }
            backend.respond(200, JsonObject(emptyMap()))
        }
        backend.route("GET", "api/v2/loyalty_user.json", auth) { request ->
            val member = member(request)
            backend.respond(200, buildJsonObject {
                put("external_user_id", member.ticketingId)
                put("first_name", member.firstName)
                put("last_name", member.lastName)
                put("email", member.email)
                put("loyalty_balance_in_cents", member.balanceInCents)
                put("loyalty_user_uuid", member.uuid)
                put("is_loyalty_user", true)
            })
        }
        backend.route("GET", "api/v1/award_rules.json", auth) { backend.respond(200, awardRules) }
        backend.route("GET", "api/v3/transactions", auth) { request ->
            val member = member(request)
            backend.respond(200, locked { JsonArray(entries.filter { it.member === member }.map { json(it) }) })
        }
        backend.route("POST", "api/v3/transfer", auth) { request ->
            val sender = member(request)
            val body = request.json
            val amount = body["amount"]!!.jsonPrimitive.double.toInt()
            locked {
                if (amount <= 0) throw Backend.Failure(422, "The amount must be positive", "validation")
                if (amount > sender.balanceInCents) throw Backend.Failure(422, "The amount exceeds your balance", "validation")
                val transfer = Transfer(sender, body.text("recipient_email")!!, amount, body.text("description") ?: "")
                transfer.sent = book(sender, -amount, "transfer_sent", "Sent to ${transfer.recipientEmail}", transfer)
                transfers[transfer.uuid] = transfer
                backend.respond(200, json(transfer))
            }
        }
        backend.route("POST", "api/v3/transfer/accept", auth) { request ->
            val recipient = member(request)
            act(request) { transfer ->
                if (transfer.recipientEmail != recipient.email) throw Backend.Failure(422, "This transfer was sent to someone else", "validation")
                transfer.accepted = book(recipient, transfer.amount, "transfer_received", "Received from ${transfer.sender.email}", transfer)
                transfer.state = "accepted"
            }
        }
        backend.route("POST", "api/v3/transfer/cancel", auth) { request ->
            val sender = member(request)
            act(request) { transfer ->
                if (transfer.sender !== sender) throw Backend.Failure(422, "Only the sender can cancel this transfer", "validation")
                transfer.canceled = book(sender, transfer.amount, "transfer_canceled", "Canceled transfer to ${transfer.recipientEmail}", transfer)
                transfer.state = "canceled"
            }
        }
    }

    private fun <T> locked(block: () -> T): T = synchronized(this, block)

    private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun member(request: Backend.Request) = locked { linked[request.user!!.uuid] }
        ?: throw Backend.Failure(404, "No ticketing account is logged in", "not_found")

    /** Accepts or cancels an active transfer: unknown is 404, no longer active is 422. */
    private fun act(request: Backend.Request, change: (Transfer) -> Unit) = locked {
        val transfer = transfers[request.json.text("transfer_uuid")] ?: throw Backend.Failure(404, "Transfer not found", "not_found")
        if (transfer.state != "active") throw Backend.Failure(422, "This transfer is already ${transfer.state}", "validation")
        change(transfer)
        backend.respond(200, json(transfer))
    }

    private fun book(member: Member, amount: Int, type: String, title: String, transfer: Transfer): Entry {
        member.balanceInCents += amount
        return Entry(member, amount, member.balanceInCents, type, title, transfer.comment, transfer).also { entries += it }
    }

    private fun stub(member: Member) = buildJsonObject {
        put("ticketing_account", buildJsonObject {
            put("provider", "stand-in")
            put("external_id", member.ticketingId)
            put("email", member.email)
            put("display_account_id", member.ticketingId)
            put("season_ticket_holder", member.seasonTicketHolder)
            put("name", "${member.firstName} ${member.lastName}")
        })
    }

    private fun json(entry: Entry) = buildJsonObject {
        put("user_uuid", entry.member.uuid)
        put("account_id", entry.member.ticketingId)
        put("transaction_uuid", entry.uuid)
        put("amount", entry.amount)
        put("balance", entry.balance)
        put("type", entry.type)
        put("display_title", entry.title)
        put("comment", entry.comment)
        put("hidden", false)
        put("sent_status", "sent")
        put("sent_at", entry.at)
        put("created_at", entry.at)
        put("updated_at", entry.at)
        entry.transfer?.let {
            put("transfer_uuid", it.uuid)
            put("transfer_state", it.state)
            put("transfer_comment", it.comment)
        }
    }

    private fun json(transfer: Transfer): JsonElement = buildJsonObject {
        put("state", transfer.state)
        put("known_recipient_account", members.any { it.email == transfer.recipientEmail })
        put("sender_transaction", json(transfer.sent))
        transfer.accepted?.let { put("accepted_transaction", json(it)) }
        transfer.canceled?.let { put("canceled_transaction", json(it)) }
        put("sending_user", buildJsonObject {
            put("email", transfer.sender.email)
            put("first_name", transfer.sender.firstName)
            put("last_name", transfer.sender.lastName)
        })
        put("transfer", buildJsonObject {
            put("uuid", transfer.uuid)
            put("amount", transfer.amount)
            put("comment", transfer.comment)
            put("state", transfer.state)
            put("recipient_email", transfer.recipientEmail)
            transfer.accepted?.let { put("recipient_user_uuid", it.member.uuid); put("accepted_at", it.at); put("accepted_transaction_uuid", it.uuid) }
            transfer.canceled?.let { put("canceled_at", it.at); put("canceled_transaction_uuid", it.uuid) }
            put("sender_email", transfer.sender.email)
            put("sender_user_uuid", transfer.sender.uuid)
            put("sender_transaction_uuid", transfer.sent.uuid)
        })
    }
}
