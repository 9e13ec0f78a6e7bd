/*
 * Package-private enum naming three states: normal, or disconnected from DB or IR.
 */
package com.zentaria.irextender.db;

enum NETWORK_ERROR_TYPE
{
	NORMAL,
	DISCONNECTOIN_WITH_DB,
	DISCONNECTOIN_WITH__IR
}
