/*
 * No fields or methods, so an instance conveys only its type.
 */
package com.dallalix.teldatro.holder;

public class EmptyHolderAe {
}
