package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.json.JsonElementSerializer;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

/**
 * Kind 0 to 4 chooses which descriptor invoke() returns; each shared instance covers one kind.
 */
public final class ProviderFactory extends Lambda<SerialDescriptor> implements Function0<SerialDescriptor> {
public static final ProviderFactory primitiveProvider = new ProviderFactory(0);
public static final ProviderFactory nullProvider = new ProviderFactory(1);
public static final ProviderFactory literalProvider = new ProviderFactory(2);
public static final ProviderFactory objectProvider = new ProviderFactory(3);
public static final ProviderFactory arrayProvider = new ProviderFactory(4);
public final int kind;

public ProviderFactory(int kind) {
super(0);
this.kind = kind;
}

@Override
public final SerialDescriptor invoke() {
// Each case returns the descriptor of its serializer object.
switch (kind) {
case 0:
{
return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
}
case 1:
{
return JsonNullSerializer.INSTANCE.getDescriptor();
}
case 2:
{
// The literal serializer is private to its library: its descriptor is reached through the element one.
JsonElementSerializer instance = JsonElementSerializer.INSTANCE;
return instance.getDescriptor().getElementDescriptor(instance.getDescriptor().getElementIndex("JsonLiteral"));
}
case 3:
{
return JsonObjectSerializer.INSTANCE.getDescriptor();
}
case 4:
{
return JsonArraySerializer.INSTANCE.getDescriptor();
}
default:
// Any kind outside 0 to 4 throws NullPointerException.
throw null;
}
}
}
