/*
 * Uses the same "results" root and inline benefit elements as MemberCardBenefitsList, but reads
 * each one as a MemberCardCategory. The listClass a caller passes therefore decides which shape a
 * reply is parsed into.
 */
package com.calravel.pra.memberbenefits.api;

import androidx.annotation.Nullable;

import com.calravel.commons.serialization.simplexml.XmlList;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "results")
public class MemberCardCategoriesList implements XmlList<MemberCardCategory> {

    @Nullable
    @ElementList(name = "benefit", inline = true, required = false)
    public List<MemberCardCategory> benefits;

    /**
     * Can return null when the reply has no benefit elements, because the list is optional.
     */
    @Override
    @Nullable
    public List<MemberCardCategory> list() {
        return benefits;
    }
}
