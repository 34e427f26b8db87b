package unnamed;

import h.b.l.i_2;
import h.b.l.l_2;
import h.b.l.m_2;

import k.m.b.k_2;

/**
 * Kind 0 to 4 chooses which static value a() returns; each shared instance covers one kind.
 */
public final class ProviderFactory extends k_2 implements k.m.a.a {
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
public final Object a() {
// Each case returns a static field of its class; the local instance is not returned.
switch (kind) {
case 0:
{
m_2 instance = m_2.b;
return m_2.a_4;
}
case 1:
{
h.b.l.k_2 instance = h.b.l.k_2.b_3;
return h.b.l.k_2.a_4;
}
case 2:
{
i_2 instance = i_2.b;
return i_2.a_4;
}
case 3:
{
l_2 instance = l_2.b;
return l_2.a_4;
}
case 4:
{
h.b.l.b instance = h.b.l.b.b_3;
return h.b.l.b.a_4;
}
default:
// Any kind outside 0 to 4 throws NullPointerException.
throw null;
}
}
}
