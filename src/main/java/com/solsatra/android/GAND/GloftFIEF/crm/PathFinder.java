/*
 * Finds a shortest route on a grid of at most 1600 cells with A* search. init stores the grid size
 * and blocked-cell map and allocates per-cell arrays; findPath then expands cells from the start
 * in order of cost so far plus estimate, using a doubly linked open list kept sorted by that
 * total. It writes the route from goal back to start into pathNodes. Steps cost 10 straight and 14
 * diagonal, plus a turn penalty when the heading changes, and getPathLength reports how many cells
 * the last route holds.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

public final class PathFinder {
    // x/y offsets: four straight directions first, then the four diagonals
    private static int[] NEIGHBOR_OFFSETS = {0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Per-cell arrays are indexed by x + y * width; -1 in the list links means not linked, and -1
     * in costSoFar marks a closed cell.
     */
    private short[] parents;
    private short[] prevOpen;
    private short[] nextOpen;
    private short[] costSoFar;
    private short[] estimatedCost;
    private int straightCost;
    private int diagonalCost;
    private int turnPenalty;
    private int directionCount;
    private int width;
    private int height;
    private byte[] blockedMap;
    /**
     * A cell is blocked when its map byte shares a bit with this mask; init sets it to -1, so any
     * nonzero byte blocks.
     */
    int blockedFlag;
    short[] pathNodes;
    /**
     * Index of the last entry in pathNodes, or -1 when there is no route.
     */
    private int pathLength;
    /**
     * First cell of the open list, the one with the lowest total, or -1 when the list is empty.
     */
    private int openHead;
    private boolean initialized = false;

    // Inserts a node into the open list, kept sorted by total cost (cost so far + estimate).
    private void insertOpen(int node) {
        if (this.openHead != -1) {
            int total = this.costSoFar[node] + this.estimatedCost[node];
            int pos = this.openHead;
            while (pos != -1) {
                // Strict less-than puts a new cell after cells with an equal total: for totals 20,
                // 30 and a new 30 the order becomes 20, 30, new 30.
                if (total < this.costSoFar[pos] + this.estimatedCost[pos]) {
                    if (this.prevOpen[pos] == -1) {
                        this.openHead = node;
                    } else {
                        this.nextOpen[this.prevOpen[pos]] = (short) node;
                    }
                    this.prevOpen[node] = this.prevOpen[pos];
                    this.nextOpen[node] = (short) pos;
                    this.prevOpen[pos] = (short) node;
                    return;
                } else if (this.nextOpen[pos] != -1) {
                    pos = this.nextOpen[pos];
                } else {
                    this.nextOpen[pos] = (short) node;
                    this.prevOpen[node] = (short) pos;
                    return;
                }
            }
            return;
        }
        this.openHead = node;
    }

    /**
     * Unlinks a cell from the open list; for a cell that is not linked it only resets both links
     * to -1.
     */
    private void removeOpen(int position) {
        if (this.nextOpen[position] != -1) {
            this.prevOpen[this.nextOpen[position]] = this.prevOpen[position];
        }
        if (this.openHead == position) {
            this.openHead = this.nextOpen[position];
        } else if (this.prevOpen[position] != -1) {
            this.nextOpen[this.prevOpen[position]] = this.nextOpen[position];
        }
        this.prevOpen[position] = -1;
        this.nextOpen[position] = -1;
    }

    /**
     * direction is the current heading, compared with each move to add turnPenalty; init must run
     * first, and width * height must not exceed 1600.
     */
    public final void findPath(int startX, int startY, int direction, int endX, int endY) {
        int w = this.width;
        int h = this.height;
        boolean init = this.initialized;
        int d;
        int node;
        GLLib.traceCall();
        for (node = 0; node < 1600; ++node) {
            this.parents[node] = -1;
            this.prevOpen[node] = -1;
            this.nextOpen[node] = -1;
            this.costSoFar[node] = 0;
            this.estimatedCost[node] = 0;
            this.pathNodes[node] = 0;
        }
        this.openHead = -1;

        // The start cell begins unlinked with cost 0, and each later pass takes the open head.
        for (node = startX + startY * this.width; node != -1; ) {
            removeOpen(node);

            int currentCost = this.costSoFar[node];

            // -1 marks the node as closed
            this.costSoFar[node] = -1;
            this.estimatedCost[node] = -1;

            // startX and startY are reused as the current cell's coordinates.
            startX = node % this.width;
            startY = node / this.width;

            // Reaching the goal leaves node at the goal, and that is what the path rebuild below
            // starts from.
            if (startX == endX && startY == endY) {
                break;
            }

            // Direction d reads offsets 2d and 2d+1: 0 is y-1, 1 is y+1, 2 is x-1, 3 is x+1.
            for (d = 0; d < this.directionCount; d++) {

                int neighborX = startX + NEIGHBOR_OFFSETS[d << 1];
                int neighborY = startY + NEIGHBOR_OFFSETS[(d << 1) + 1];


                if (neighborX < 0 || neighborX >= w || neighborY < 0 || neighborY >= h) {
                    continue;
                }


                int neighborIndex = neighborY * w + neighborX;
                if (this.costSoFar[neighborIndex] == -1) {
                    continue;
                }


                int moveCost = this.straightCost;

                // Diagonals 4 to 7 step by (-1,-1), (1,-1), (-1,1) and (1,1), and each is refused
                // when either straight cell it passes between is blocked, e.g. x-1 or y-1 for d 4.
                if (d >= 4) {
                    // diagonal moves may not cut past a blocked side cell

                    moveCost = this.diagonalCost;

                    startX = node % this.width;
                    startY = node / this.width;

                    if (d == 4) {
                        if ((this.blockedMap[(startX - 1) + this.width * startY] & this.blockedFlag) != 0) {
                            continue;
                        }
                        if ((this.blockedMap[startX + (startY - 1) * this.width] & this.blockedFlag) != 0) {
                            continue;
                        }
                    } else if (d == 5) {
                        if ((this.blockedMap[(startX + 1) + this.width * startY] & this.blockedFlag) != 0) {
                            continue;
                        }
                        if ((this.blockedMap[startX + (startY - 1) * this.width] & this.blockedFlag) != 0) {
                            continue;
                        }
                    } else if (d == 6) {
                        if ((this.blockedMap[(startX - 1) + this.width * startY] & this.blockedFlag) != 0) {
                            continue;
                        }
                        if ((this.blockedMap[startX + (startY + 1) * this.width] & this.blockedFlag) != 0) {
                            continue;
                        }
                    } else if (d == 7) {
                        if ((this.blockedMap[(startX + 1) + this.width * startY] & this.blockedFlag) != 0) {
                            continue;
                        }
                        if ((this.blockedMap[startX + (startY + 1) * this.width] & this.blockedFlag) != 0) {
                            continue;
                        }
                    }
                }

                if ((this.blockedMap[this.width * neighborY + neighborX] & this.blockedFlag) != 0) {
                    continue;
                }


                int actualCost = currentCost + moveCost;
                if (direction != d) {
                    actualCost += this.turnPenalty;
                }

                // Octile estimate: with dx 5 and dy 2 it is 14 * 2 + 10 * 3 = 58; with 4
                // directions it is the Manhattan distance times the straight cost.
                int dx = Math.abs(neighborX - endX);
                int dy = Math.abs(neighborY - endY);
                int estimated;
                if (this.directionCount == 4) {
                    estimated = (dx + dy) * this.straightCost;
                } else if (dx > dy) {
                    estimated = this.diagonalCost * dy + (dx - dy) * this.straightCost;
                } else {
                    estimated = this.diagonalCost * dx + (dy - dx) * this.straightCost;
                }

                // An open cell that already has an equal or lower cost keeps its entry; otherwise
                // it takes this parent and cost.
                if ((this.prevOpen[neighborIndex] != -1
                        || this.nextOpen[neighborIndex] != -1
                        || this.openHead == neighborIndex)
                        && this.costSoFar[neighborIndex] <= actualCost) {
                    continue;
                }

                this.parents[neighborIndex] = (short) node;
                this.costSoFar[neighborIndex] = (short) actualCost;
                this.estimatedCost[neighborIndex] = (short) estimated;

                // An improved open cell is unlinked and reinserted so the list stays sorted by
                // total.
                if (this.prevOpen[neighborIndex] == -1
                        && this.nextOpen[neighborIndex] == -1
                        && this.openHead != neighborIndex) {
                    insertOpen(neighborIndex);
                } else {
                    removeOpen(neighborIndex);
                    insertOpen(neighborIndex);
                }
            }
            node = this.openHead;
            if (node != -1) {
                // derive the current heading from the step taken from the parent

                d = this.parents[node];
                int nodeX = node % this.width;
                int parentX = d % this.width;
                if (nodeX == parentX) {


                    int nodeY = node / this.width;
                    int parentY = d / this.width;
                    if (nodeY > parentY) {

                        direction = 1;
                    } else {

                        direction = 0;
                    }
                } else if (nodeX > parentX) {

                    direction = 3;
                } else {

                    direction = 2;
                }
            }
        }

        if (node == -1) {

            this.pathLength = -1;
        } else {
            // Walks parents from the goal to the start, whose parent stays -1, so pathNodes[0] is
            // the goal; for a start next to the goal it stores goal then start and pathLength ends
            // at 1.
            this.pathLength = 0;
            while (node != -1) {
                d = node % this.width;
                int y = node / this.width;
                this.pathNodes[this.pathLength++] = (short) (d + y * this.width);
                node = this.parents[node];
            }
            this.pathLength--;
        }

    }

    /**
     * Sets straight cost 10, diagonal 14, no turn penalty and 8 directions, and allocates fresh
     * 1600-cell arrays, replacing any earlier search state.
     */
    public final void init(int width, int height, byte[] blockedMap, int rectLeft, int rectTop, int rectRight, int rectBottom) {
        GLLib.traceCall();
        this.width = width;
        this.height = height;
        this.blockedMap = blockedMap;
        this.blockedFlag = -1;
        this.straightCost = 10;
        this.diagonalCost = 14;
        this.turnPenalty = 0;
        this.directionCount = 8;
        this.parents = new short[1600];
        this.prevOpen = new short[1600];
        this.nextOpen = new short[1600];
        this.costSoFar = new short[1600];
        this.estimatedCost = new short[1600];
        this.openHead = -1;
        this.pathNodes = new short[1600];
        this.pathLength = -1;
        this.initialized = true;
    }

    public final int getPathLength() {
        boolean init = this.initialized;
        GLLib.traceCall();
        // Cells in the last route with both ends counted, or 0 when no route was found or none was
        // searched.
        return this.pathLength + 1;
    }
}
