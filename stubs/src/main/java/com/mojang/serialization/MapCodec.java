// Stand-in for DataFixerUpper's MapCodec: here it only keeps the factory that rebuilds a block from its properties.
package com.mojang.serialization;

import java.util.function.Function;

public record MapCodec<A>(Function<Object, A> factory) {
}
