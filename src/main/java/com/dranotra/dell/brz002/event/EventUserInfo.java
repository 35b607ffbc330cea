/*
 * Empty class, so only its type can carry any information.
 */
package com.dranotra.dell.brz002.event;

public class EventUserInfo {
}
