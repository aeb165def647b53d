/*
 * Names the states and events of a connection handshake as enum constants, so they can be used
 * wherever a NamedState or NamedEvent is expected. Each enum's built-in name() meets the
 * interface.
 */
package com.oblevex.justinmobile.obscured;

public class ConnectionStates {

    public enum ConnectionState implements NamedState {
        IDLE,
        CONNECTING,
        CONNECTED_WITH_SERVICES,
        READ_PROTOCOL_INFO,
        HANDLE_PROTOCOL_VERSION,
        WRITE_IDD_AND_AT,
        WRITE_IDD_AT,
        READ_RANDOM_NONCE,
        ENABLE_INDICATION,
        WRITE_SIGNED_RANDOM,
        WAIT_SIGN_RESULT,
        PROCESS_OK,
        END,
    }

    public enum ConnectionEvent implements NamedEvent {
        unexpectedResponse, connecting,
        connectedWithServices,
        readProtocolInfo,
        receivedProtocolInfo,

        enableIndication,

        writeIddAndAt,
        writeIddAndAtAck,
        readRandom,

        randomReceived,

        writeRandomSigned,
        writeRandomSignedAck,
        disconnect;
    }

}
