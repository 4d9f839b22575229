// Stand-in for Relics' LevelingData: a relic's level, points and experience, and how experience levels it up.
package it.hurts.sskirillss.relics.api.relics.data;

import it.hurts.sskirillss.relics.api.events.relic.leveling.RelicExperienceChangeEvent;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import net.neoforged.neoforge.common.NeoForge;

public class LevelingData {
    private final RelicData relic;

    LevelingData(RelicData relic) {
        this.relic = relic;
    }

    public RelicData getRelicData() {
        return relic;
    }

    public int getLevel() {
        return relic.state().level;
    }

    public void setLevel(int level) {
        relic.state().level = level;
    }

    public int getPoints() {
        return relic.state().points;
    }

    public void setPoints(int points) {
        relic.state().points = points;
    }

    public double getExperience() {
        return relic.state().experience;
    }

    // Posts RelicExperienceChangeEvent with the difference when the value changes; never levels up.
    public void setExperience(double experience) {
        RelicState s = relic.state();
        double change = experience - s.experience;
        s.experience = experience;
        if (change != 0) {
            post(change);
        }
    }

    // Leveling rule: a positive amount is added to the relic's experience (ability and source are labels
    // only); then, while experience >= the cost of the current level L (initialCost + step * L) and the
    // level is below calculateMaxLevel(), the cost is paid, the level rises by one and one point is given.
    // At max level (or for an amount <= 0) nothing is added and false is returned. Every added amount is
    // posted, after the level-ups, as RelicExperienceChangeEvent(entity, stack, amount) on NeoForge.EVENT_BUS.
    public boolean addExperience(String ability, String source, double amount) {
        RelicState s = relic.state();
        int max = relic.calculateMaxLevel();
        if (amount <= 0 || s.level >= max) {
            return false;
        }
        LevelingTemplate leveling = relic.template().getLeveling();
        s.experience += amount;
        while (s.level < max && s.experience >= leveling.getCost(s.level)) {
            s.experience -= leveling.getCost(s.level);
            s.level++;
            s.points++;
        }
        post(amount);
        return true;
    }

    private void post(double amount) {
        NeoForge.EVENT_BUS.post(new RelicExperienceChangeEvent(relic.getEntity(), relic.getStack(), amount));
    }
}
