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
public static final ProviderFactory firstProvider = new ProviderFactory(0);
public static final ProviderFactory secondProvider = new ProviderFactory(1);
public static final ProviderFactory thirdProvider = new ProviderFactory(2);
public static final ProviderFactory fourthProvider = new ProviderFactory(3);
public static final ProviderFactory fifthProvider = new ProviderFactory(4);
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
JsonPrimitiveSerializer instance = JsonPrimitiveSerializer.INSTANCE;
return instance.getDescriptor();
}
case 1:
{
JsonNullSerializer instance = JsonNullSerializer.INSTANCE;
return instance.getDescriptor();
}
case 2:
{
// The literal serializer is private to its library: its descriptor is reached through the element one.
JsonElementSerializer instance = JsonElementSerializer.INSTANCE;
return instance.getDescriptor().getElementDescriptor(instance.getDescriptor().getElementIndex("JsonLiteral"));
}
case 3:
{
JsonObjectSerializer instance = JsonObjectSerializer.INSTANCE;
return instance.getDescriptor();
}
case 4:
{
JsonArraySerializer instance = JsonArraySerializer.INSTANCE;
return instance.getDescriptor();
}
default:
// Any kind outside 0 to 4 throws NullPointerException.
throw null;
}
}
}
