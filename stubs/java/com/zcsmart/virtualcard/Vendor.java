/*
 * Stand-in for the ZCSmart virtual card SDK's server (in memory, for this process): registered
 * users with the device each is bound to, their signing keys, and the virtual cards it opened.
 */
package com.zcsmart.virtualcard;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Vendor {
    static final class Account {
        final UserInfo info;
        String deviceId;
        KeyPair certKey;

        Account(UserInfo info, String deviceId) {
            this.info = info;
            this.deviceId = deviceId;
        }
    }

    static final class Card {
        final String owner;
        final byte[] key = new byte[32];

        Card(String owner) {
            this.owner = owner;
            RANDOM.nextBytes(key);
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, Card> CARDS = new ConcurrentHashMap<>();
    private static final Map<String, String> CARD_OF_USER = new ConcurrentHashMap<>();

    private Vendor() {
    }

    /** The virtual card number of a user's master card, opened on first asking. */
    public static synchronized String openCard(String userId) {
        String number = CARD_OF_USER.get(userId);
        if (number == null) {
            number = String.format("8%015d", RANDOM.nextLong() & Long.MAX_VALUE).substring(0, 16);
            CARDS.put(number, new Card(userId));
            CARD_OF_USER.put(userId, number);
        }
        return number;
    }

    static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256, RANDOM);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
