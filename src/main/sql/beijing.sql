-- The bundled database, built by the Maven build into the asset "beijing" that DBOps copies.
-- A small subset of the Beijing network: every line's two end stations, the stations that
-- DBOps names by id, and enough interchanges that every line meets another. A line column
-- holds the station's number along that line, or '' where the line does not serve it.
CREATE TABLE stations (stn TEXT PRIMARY KEY, name TEXT, namezh TEXT, latitude TEXT, longitude TEXT,
  zone TEXT NOT NULL DEFAULT '', x TEXT NOT NULL DEFAULT '', y TEXT NOT NULL DEFAULT '', live TEXT NOT NULL DEFAULT 'Y',
  a1 TEXT NOT NULL DEFAULT '', b1 TEXT NOT NULL DEFAULT '', d1 TEXT NOT NULL DEFAULT '', e1 TEXT NOT NULL DEFAULT '',
  f1 TEXT NOT NULL DEFAULT '', g1 TEXT NOT NULL DEFAULT '', h1 TEXT NOT NULL DEFAULT '', h2 TEXT NOT NULL DEFAULT '',
  i1 TEXT NOT NULL DEFAULT '', j1 TEXT NOT NULL DEFAULT '', m1 TEXT NOT NULL DEFAULT '', n1 TEXT NOT NULL DEFAULT '',
  o1 TEXT NOT NULL DEFAULT '', p1 TEXT NOT NULL DEFAULT '', q1 TEXT NOT NULL DEFAULT '', r1 TEXT NOT NULL DEFAULT '',
  s1 TEXT NOT NULL DEFAULT '', t1 TEXT NOT NULL DEFAULT '', u1 TEXT NOT NULL DEFAULT '', v1 TEXT NOT NULL DEFAULT '',
  w1 TEXT NOT NULL DEFAULT '', x1 TEXT NOT NULL DEFAULT '', y1 TEXT NOT NULL DEFAULT '');

INSERT INTO stations (stn, name, namezh, latitude, longitude, a1) VALUES ('1', 'Pingguoyuan', '苹果园', '39.9263', '116.1776', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, a1, i1) VALUES ('9', 'Military Museum', '军事博物馆', '39.9074', '116.3217', '9', '4');
INSERT INTO stations (stn, name, namezh, latitude, longitude, a1, b1) VALUES ('12', 'Fuxingmen', '复兴门', '39.9072', '116.3569', '12', '16');
INSERT INTO stations (stn, name, namezh, latitude, longitude, a1, j1) VALUES ('20', 'Guomao', '国贸', '39.9088', '116.4612', '20', '20');
INSERT INTO stations (stn, name, namezh, latitude, longitude, a1, q1) VALUES ('22', 'Si Hui', '四惠', '39.9086', '116.4955', '22', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, a1, q1) VALUES ('23', 'Si Hui East', '四惠东', '39.9080', '116.5153', '23', '2');
INSERT INTO stations (stn, name, namezh, latitude, longitude, b1, d1, m1) VALUES ('24', 'Xizhimen', '西直门', '39.9405', '116.3553', '1', '12', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, b1, h1) VALUES ('26', 'Gulou Dajie', '鼓楼大街', '39.9483', '116.3935', '3', '16');
INSERT INTO stations (stn, name, namezh, latitude, longitude, b1, e1) VALUES ('28', 'Yonghegong', '雍和宫', '39.9490', '116.4170', '5', '12');
INSERT INTO stations (stn, name, namezh, latitude, longitude, b1, m1, v1) VALUES ('29', 'Dongzhimen', '东直门', '39.9415', '116.4341', '6', '16', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, b1, f1) VALUES ('39', 'Chegongzhuang', '车公庄', '39.9325', '116.3541', '18', '12');
INSERT INTO stations (stn, name, namezh, latitude, longitude, d1) VALUES ('40', 'Anheqiao North', '安河桥北', '40.0123', '116.2703', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, d1, p1) VALUES ('42', 'Xiyuan', '西苑', '40.0035', '116.2800', '3', '10');
INSERT INTO stations (stn, name, namezh, latitude, longitude, d1, i1) VALUES ('49', 'National Library', '国家图书馆', '39.9432', '116.3254', '10', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, d1) VALUES ('71', 'Tiangongyuan', '天宫院', '39.6689', '116.3196', '35');
INSERT INTO stations (stn, name, namezh, latitude, longitude, e1) VALUES ('72', 'Tiantongyuan North', '天通苑北', '40.0836', '116.4125', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, e1, j1, u1) VALUES ('91', 'Songjiazhuang', '宋家庄', '39.8459', '116.4284', '23', '27', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, f1, x1) VALUES ('92', 'Jin''anqiao', '金安桥', '39.9222', '116.1640', '1', '7');
INSERT INTO stations (stn, name, namezh, latitude, longitude, f1) VALUES ('120', 'Lucheng', '潞城', '39.9036', '116.7490', '33');
INSERT INTO stations (stn, name, namezh, latitude, longitude, g1, i1) VALUES ('121', 'Beijing West Railway Station', '北京西站', '39.8947', '116.3214', '1', '5');
INSERT INTO stations (stn, name, namezh, latitude, longitude, g1, h2) VALUES ('126', 'Zhushikou', '珠市口', '39.8920', '116.3980', '7', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, g1, q1) VALUES ('147', 'Huazhuang', '花庄', '39.8525', '116.6620', '27', '14');
INSERT INTO stations (stn, name, namezh, latitude, longitude, live, g1) VALUES ('148', 'Universal Resort', '环球度假区', '39.8540', '116.6790', 'N', '28');
INSERT INTO stations (stn, name, namezh, latitude, longitude, h1, r1) VALUES ('149', 'Zhuxinzhuang', '朱辛庄', '40.1050', '116.3150', '1', '10');
INSERT INTO stations (stn, name, namezh, latitude, longitude, h1) VALUES ('165', 'National Art Museum', '中国美术馆', '39.9245', '116.4110', '19');
INSERT INTO stations (stn, name, namezh, latitude, longitude, h2) VALUES ('177', 'Yinghai', '瀛海', '39.7430', '116.4600', '13');
INSERT INTO stations (stn, name, namezh, latitude, longitude, i1, s1) VALUES ('185', 'Guogongzhuang', '郭公庄', '39.8136', '116.3016', '13', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, j1, y1) VALUES ('186', 'Bagou', '巴沟', '39.9747', '116.2931', '1', '6');
INSERT INTO stations (stn, name, namezh, latitude, longitude, j1, w1) VALUES ('209', 'Caoqiao', '草桥', '39.8505', '116.3514', '32', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, j1, n1) VALUES ('214', 'Xiju', '西局', '39.8652', '116.3194', '37', '7');
INSERT INTO stations (stn, name, namezh, latitude, longitude, j1) VALUES ('219', 'Huoqiying', '火器营', '39.9719', '116.2812', '45');
INSERT INTO stations (stn, name, namezh, latitude, longitude, m1, r1) VALUES ('223', 'Xi''erqi', '西二旗', '40.0530', '116.3060', '6', '12');
INSERT INTO stations (stn, name, namezh, latitude, longitude, m1, o1) VALUES ('227', 'Wangjing West', '望京西', '39.9952', '116.4530', '12', '8');
INSERT INTO stations (stn, name, namezh, latitude, longitude, n1) VALUES ('230', 'Zhangguozhuang', '张郭庄', '39.8250', '116.1900', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, o1) VALUES ('237', 'Qinghuadonglu Xikou', '清华东路西口', '40.0027', '116.3393', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, o1) VALUES ('256', 'Fengbo', '俸伯', '40.1310', '116.6680', '20');
INSERT INTO stations (stn, name, namezh, latitude, longitude, p1) VALUES ('257', 'Bei''anhe', '北安河', '40.0690', '116.2260', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, r1) VALUES ('280', 'Changping Xishankou', '昌平西山口', '40.2400', '116.2070', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, s1, t1) VALUES ('309', 'Yancun East', '阎村东', '39.7110', '116.1220', '12', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, t1) VALUES ('317', 'Yanshan', '燕山', '39.7260', '115.9670', '9');
INSERT INTO stations (stn, name, namezh, latitude, longitude, u1) VALUES ('330', 'Yizhuang Railway Station', '亦庄火车站', '39.7730', '116.5580', '14');
INSERT INTO stations (stn, name, namezh, latitude, longitude, v1) VALUES ('332', 'Terminal 2', '2号航站楼', '40.0800', '116.5880', '4');
INSERT INTO stations (stn, name, namezh, latitude, longitude, w1) VALUES ('334', 'Daxing Airport', '大兴机场', '39.5090', '116.4110', '3');
INSERT INTO stations (stn, name, namezh, latitude, longitude, x1) VALUES ('335', 'Shichang', '石厂', '39.9500', '116.0500', '1');
INSERT INTO stations (stn, name, namezh, latitude, longitude, y1) VALUES ('341', 'Xiangshan', '香山', '39.9930', '116.1990', '1');

CREATE TABLE lines (line TEXT PRIMARY KEY, name TEXT, namezh TEXT, shortname TEXT, branfrom TEXT, branto TEXT, include TEXT);
INSERT INTO lines VALUES ('a1', 'Line 1', '1号线', '1', '1', '23', 'ON');
INSERT INTO lines VALUES ('b1', 'Line 2', '2号线', '2', '24', '39', 'ON');
INSERT INTO lines VALUES ('d1', 'Line 4', '4号线', '4', '40', '71', 'ON');
INSERT INTO lines VALUES ('e1', 'Line 5', '5号线', '5', '72', '91', 'ON');
INSERT INTO lines VALUES ('f1', 'Line 6', '6号线', '6', '92', '120', 'ON');
INSERT INTO lines VALUES ('g1', 'Line 7', '7号线', '7', '121', '147', 'ON');
INSERT INTO lines VALUES ('h1', 'Line 8', '8号线', '8', '149', '165', 'ON');
INSERT INTO lines VALUES ('h2', 'Line 8', '8号线', '8', '126', '177', 'ON');
INSERT INTO lines VALUES ('i1', 'Line 9', '9号线', '9', '49', '185', 'ON');
INSERT INTO lines VALUES ('j1', 'Line 10', '10号线', '10', '186', '219', 'ON');
INSERT INTO lines VALUES ('m1', 'Line 13', '13号线', '13', '24', '29', 'ON');
INSERT INTO lines VALUES ('n1', 'Line 14', '14号线', '14', '230', '214', 'ON');
INSERT INTO lines VALUES ('o1', 'Line 15', '15号线', '15', '237', '256', 'ON');
INSERT INTO lines VALUES ('p1', 'Line 16', '16号线', '16', '257', '42', 'ON');
INSERT INTO lines VALUES ('q1', 'Ba Tong Line', '八通线', 'BT', '22', '147', 'ON');
INSERT INTO lines VALUES ('r1', 'Changping Line', '昌平线', 'C', '280', '223', 'ON');
INSERT INTO lines VALUES ('s1', 'Fangshan Line', '房山线', 'F', '185', '309', 'ON');
INSERT INTO lines VALUES ('t1', 'Yanfang Line', '燕房线', 'YF', '309', '317', 'ON');
INSERT INTO lines VALUES ('u1', 'Yizhuang line', '亦庄线', 'YZ', '91', '330', 'ON');
INSERT INTO lines VALUES ('v1', 'Capital Airport Exp', '首都机场线', 'AE', '29', '332', 'ON');
INSERT INTO lines VALUES ('w1', 'Daxing Airport Exp', '大兴机场线', 'DX', '209', '334', 'ON');
INSERT INTO lines VALUES ('x1', 'S1 line', 'S1线', 'S1', '335', '92', 'ON');
INSERT INTO lines VALUES ('y1', 'Xijiao line', '西郊线', 'X', '341', '186', 'ON');

-- Station stn is reached on line only through station viastn.
CREATE TABLE viastn (stn TEXT, line TEXT, viastn TEXT);
INSERT INTO viastn VALUES ('23', 'a1', '22');

-- Both directions for every two lines that meet at a station in service.
CREATE TABLE connections (fline TEXT, tline TEXT, constn TEXT);
CREATE TEMPORARY TABLE served AS
  SELECT stn, 'a1' AS line FROM stations WHERE live = 'Y' AND a1 <> '' UNION ALL SELECT stn, 'b1' FROM stations WHERE live = 'Y' AND b1 <> ''
  UNION ALL SELECT stn, 'd1' FROM stations WHERE live = 'Y' AND d1 <> '' UNION ALL SELECT stn, 'e1' FROM stations WHERE live = 'Y' AND e1 <> ''
  UNION ALL SELECT stn, 'f1' FROM stations WHERE live = 'Y' AND f1 <> '' UNION ALL SELECT stn, 'g1' FROM stations WHERE live = 'Y' AND g1 <> ''
  UNION ALL SELECT stn, 'h1' FROM stations WHERE live = 'Y' AND h1 <> '' UNION ALL SELECT stn, 'h2' FROM stations WHERE live = 'Y' AND h2 <> ''
  UNION ALL SELECT stn, 'i1' FROM stations WHERE live = 'Y' AND i1 <> '' UNION ALL SELECT stn, 'j1' FROM stations WHERE live = 'Y' AND j1 <> ''
  UNION ALL SELECT stn, 'm1' FROM stations WHERE live = 'Y' AND m1 <> '' UNION ALL SELECT stn, 'n1' FROM stations WHERE live = 'Y' AND n1 <> ''
  UNION ALL SELECT stn, 'o1' FROM stations WHERE live = 'Y' AND o1 <> '' UNION ALL SELECT stn, 'p1' FROM stations WHERE live = 'Y' AND p1 <> ''
  UNION ALL SELECT stn, 'q1' FROM stations WHERE live = 'Y' AND q1 <> '' UNION ALL SELECT stn, 'r1' FROM stations WHERE live = 'Y' AND r1 <> ''
  UNION ALL SELECT stn, 's1' FROM stations WHERE live = 'Y' AND s1 <> '' UNION ALL SELECT stn, 't1' FROM stations WHERE live = 'Y' AND t1 <> ''
  UNION ALL SELECT stn, 'u1' FROM stations WHERE live = 'Y' AND u1 <> '' UNION ALL SELECT stn, 'v1' FROM stations WHERE live = 'Y' AND v1 <> ''
  UNION ALL SELECT stn, 'w1' FROM stations WHERE live = 'Y' AND w1 <> '' UNION ALL SELECT stn, 'x1' FROM stations WHERE live = 'Y' AND x1 <> ''
  UNION ALL SELECT stn, 'y1' FROM stations WHERE live = 'Y' AND y1 <> '';
INSERT INTO connections SELECT f.line, t.line, f.stn FROM served AS f JOIN served AS t ON t.stn = f.stn AND t.line <> f.line;
