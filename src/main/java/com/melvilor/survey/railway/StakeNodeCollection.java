package com.melvilor.survey.railway;

import com.melvilor.lineroadlib.tagStakeNode;

import java.util.ArrayList;

/**
 * Stake nodes of the railway kept in mileage order; at a double mileage of a long broken chain the
 * front nodes come before the back ones.
 */
public class StakeNodeCollection {
  private final ArrayList<tagStakeNode> nodes = new ArrayList<>();

  public int getCount() {
    return nodes.size();
  }

  public tagStakeNode getNode(int index) {
    return nodes.get(index);
  }

  public void clear() {
    nodes.clear();
  }

  public void removeNode(int index) {
    if (index >= 0 && index < nodes.size()) {
      nodes.remove(index);
    }
  }

  public void appendNode(tagStakeNode node) {
    nodes.add(node);
  }

  /**
   * Inserts by mileage, a back node after every front node of its mileage; returns its position.
   */
  public int addNode(boolean back, tagStakeNode node) {
    node.setAfterMileage(back);
    int index = 0;
    while (index < nodes.size() && before(nodes.get(index), node)) {
      index++;
    }
    nodes.add(index, node);
    return index;
  }

  private static boolean before(tagStakeNode a, tagStakeNode b) {
    if (a.isAfterMileage() != b.isAfterMileage()) {
      return !a.isAfterMileage();
    }
    return a.getMileage() <= b.getMileage();
  }

  /**
   * Drops the nodes that were marked staked.
   */
  public void release() {
    for (int i = nodes.size() - 1; i >= 0; i--) {
      if (nodes.get(i).isStaked()) {
        nodes.remove(i);
      }
    }
  }
}
