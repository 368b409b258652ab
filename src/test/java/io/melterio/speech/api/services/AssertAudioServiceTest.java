/*
 * Pins down the text comparison service: whether a recognized phrase counts as equivalent under a
 * given threshold, and how the match percentage is rounded.
 */
package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterio.speech.api.services.AssertAudioService.PercentageEquivalent;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class AssertAudioServiceTest {

	@Autowired
	private AssertAudioService assertAudioService;

	@Test
	void equivalenceFollowsTheThreshold() {
		String expected = "please enter your account number";
		// Three of the five expected words (please, your, account) reappear in the first
		// transcript, which passes SIXTY; only please reappears in the second, which fails.
		assertTrue(assertAudioService.isEquivalent(expected, "please edit your account on live", PercentageEquivalent.SIXTY));
		assertFalse(assertAudioService.isEquivalent(expected, "please edit their count", PercentageEquivalent.SIXTY));
		// A blank transcript is not equivalent even at the ZERO threshold.
		assertFalse(assertAudioService.isEquivalent(expected, " ", PercentageEquivalent.ZERO));
	}

	@Test
	void percentageIsRoundedToTwoDecimals() {
		// Two of three words give 66.666…, kept to two decimals; BigDecimal.equals also compares
		// scale, so 66.670 would fail.
		assertEquals(new BigDecimal("66.67"), assertAudioService.calculaPorcentagemDeAcerto("open the door", "open door"));
	}
}
