/*
 * Table name shared by the entity annotation and the DAO's query strings.
 */
package com.cynetor.vnticket.data

const val TICKETING_ACCOUNT_TABLE_NAME = "ticketing_account"
