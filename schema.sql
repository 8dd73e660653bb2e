-- Run once by the server owner: mariadb < schema.sql (or mysql < schema.sql)
CREATE DATABASE IF NOT EXISTS simpleconomy;
CREATE USER IF NOT EXISTS 'simpleconomy'@'localhost' IDENTIFIED BY 'simpleconomy';
GRANT ALL PRIVILEGES ON simpleconomy.* TO 'simpleconomy'@'localhost';
CREATE TABLE IF NOT EXISTS simpleconomy.players (
    UUID VARCHAR(36) PRIMARY KEY,
    NAME VARCHAR(16) NOT NULL,
    COINS INT NOT NULL
);
