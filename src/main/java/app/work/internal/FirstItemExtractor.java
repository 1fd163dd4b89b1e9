package app.work.internal;

import java.util.List;

/** A function that maps a list to the value of its first item. */
public final class FirstItemExtractor implements q.a_2 {
    @Override
    public final Object apply(Object input) {
        List<M0.t_2.c_2> infoList = (List<M0.t_2.c_2>) input;
        return infoList != null && infoList.size() > 0 ? infoList.get(0).a() : null;
    }
}
