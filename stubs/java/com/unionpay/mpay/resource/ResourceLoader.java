/* Stand-in for UnionPay's ResourceLoader: its class loader holds res/drawable/data.bin. */
package com.unionpay.mpay.resource;

final class ResourceLoader {
}
